/*
 * Network message with no fields: the unit codec writes no bytes and always decodes the same empty
 * instance. Its arrival alone signals a left click, identified by the TYPE id.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record IceMageLeftClickPayload() implements CustomPacketPayload {

    public static final Type<IceMageLeftClickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "ice_mage_left_click"));

    public static final StreamCodec<ByteBuf, IceMageLeftClickPayload> CODEC =
            StreamCodec.unit(new IceMageLeftClickPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
