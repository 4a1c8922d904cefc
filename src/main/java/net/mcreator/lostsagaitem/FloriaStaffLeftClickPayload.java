/*
 * Defines an empty client-to-server packet that signals a Floria Staff left click. The unit codec
 * writes no bytes and decodes to a new empty instance, so only the type id carries meaning.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record FloriaStaffLeftClickPayload() implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<FloriaStaffLeftClickPayload> TYPE =
      new CustomPacketPayload.Type<>(
          ResourceLocation.fromNamespaceAndPath("lost_saga_item", "floria_staff_left_click"));
  public static final StreamCodec<ByteBuf, FloriaStaffLeftClickPayload> CODEC =
      StreamCodec.unit(new FloriaStaffLeftClickPayload());

  @Override
  public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
