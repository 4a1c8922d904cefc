/*
 * An empty client-to-server signal for a fire mage left click. It has no fields, so the unit codec
 * writes no bytes and always decodes to the same instance.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record FireMageLeftClickPayload() implements CustomPacketPayload
{
    public static final Type<FireMageLeftClickPayload> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "lost_saga_item",
                            "fire_mage_left_click"
                    )
            );

    public static final StreamCodec<ByteBuf, FireMageLeftClickPayload> CODEC =
            StreamCodec.unit(new FireMageLeftClickPayload());

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
