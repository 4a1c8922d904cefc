/*
 * An empty client-to-server message marking a left click with fresut_wp. The unit codec writes no
 * bytes and always decodes to the same instance. The id lost_saga_item:fresut_wp_left_click is
 * what FresutWPNetworkHandler registers it under.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record FresutWPLeftClickPayload() implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<FresutWPLeftClickPayload> TYPE = new CustomPacketPayload.Type(
			ResourceLocation.fromNamespaceAndPath("lost_saga_item", "fresut_wp_left_click"));
	public static final StreamCodec<ByteBuf, FresutWPLeftClickPayload> CODEC = StreamCodec
			.unit(new FresutWPLeftClickPayload());

	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
