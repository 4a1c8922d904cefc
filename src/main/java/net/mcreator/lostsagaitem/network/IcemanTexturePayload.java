/*
 * Carries an entity UUID and an icefied flag under the lost_saga_item:iceman_texture type, packing
 * one entity's state into a packet.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record IcemanTexturePayload(UUID entityUUID, boolean icefied) implements CustomPacketPayload {
	public static final Type<IcemanTexturePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "iceman_texture"));
	/**
	 * Fields are encoded as the UUID and then one boolean, and the record is rebuilt from them in
	 * the same order, so sender and receiver must agree on it.
	 */
	public static final StreamCodec<ByteBuf, IcemanTexturePayload> CODEC = StreamCodec.composite(ByteBufCodecs.fromCodec(net.minecraft.core.UUIDUtil.CODEC), IcemanTexturePayload::entityUUID, ByteBufCodecs.BOOL, IcemanTexturePayload::icefied, IcemanTexturePayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
