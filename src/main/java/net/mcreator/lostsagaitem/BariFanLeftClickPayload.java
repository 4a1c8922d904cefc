/*
 * Empty client-to-server packet that signals a left click with the Bari fan. It has no fields, so
 * StreamCodec.unit writes nothing and decodes every packet to the same instance.
 * BariFanNetworkHandler registers it under TYPE.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record BariFanLeftClickPayload() implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<BariFanLeftClickPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bari_fan_left_click"));
	public static final StreamCodec<ByteBuf, BariFanLeftClickPayload> CODEC = StreamCodec.unit(new BariFanLeftClickPayload());

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
