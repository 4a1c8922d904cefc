/*
 * Carries an entity UUID and an exiled flag under the lost_saga_item:exile_texture type, turning
 * one entity's exiled state into a small packet.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExileTexturePayload(UUID entityUUID, boolean exiled) implements CustomPacketPayload {
	public static final Type<ExileTexturePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "exile_texture"));
	/**
	 * The UUID is written first and the boolean second, and decoding reads them back in that order
	 * into a new record, so both sides must share this layout.
	 */
	public static final StreamCodec<ByteBuf, ExileTexturePayload> CODEC = StreamCodec.composite(ByteBufCodecs.fromCodec(net.minecraft.core.UUIDUtil.CODEC), ExileTexturePayload::entityUUID, ByteBufCodecs.BOOL, ExileTexturePayload::exiled, ExileTexturePayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
