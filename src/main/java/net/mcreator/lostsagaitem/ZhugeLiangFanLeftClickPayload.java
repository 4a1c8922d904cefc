/*
 * Defines an empty client-to-server packet signalling a fan left click. It has no fields, so the
 * unit codec writes no bytes and decodes to one shared instance, and TYPE's id keys its
 * registration.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record ZhugeLiangFanLeftClickPayload() implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<ZhugeLiangFanLeftClickPayload> TYPE = new CustomPacketPayload.Type(
      ResourceLocation.fromNamespaceAndPath("lost_saga_item", "zhuge_liang_fan_left_click")
   );
   public static final StreamCodec<ByteBuf, ZhugeLiangFanLeftClickPayload> CODEC = StreamCodec.unit(new ZhugeLiangFanLeftClickPayload());

   public Type<? extends CustomPacketPayload> type() {
      return TYPE;
   }
}
