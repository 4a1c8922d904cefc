/*
 * Defines a serverbound network message for a left-click with the stranger book. It carries no
 * fields, and its type id is what identifies it on the wire.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record StrangerBookLeftClickPayload() implements CustomPacketPayload {
   public static final Type<StrangerBookLeftClickPayload> TYPE = new Type(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "stranger_book_left_click"));
   public static final StreamCodec<ByteBuf, StrangerBookLeftClickPayload> CODEC;

   public Type<? extends CustomPacketPayload> type() {
      return TYPE;
   }

   static {
      // A unit codec writes no bytes and decodes every message to this one shared instance.
      CODEC = StreamCodec.unit(new StrangerBookLeftClickPayload());
   }
}
