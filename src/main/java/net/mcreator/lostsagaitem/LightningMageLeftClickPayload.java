/*
 * Defines an empty client-to-server signal for a staff left click; it has no fields, so the packet
 * type alone carries the click.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record LightningMageLeftClickPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LightningMageLeftClickPayload> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lightning_mage_staff_left_click"));
    /**
     * The unit codec writes no bytes and decodes to one shared instance.
     */
    public static final StreamCodec<ByteBuf, LightningMageLeftClickPayload> CODEC = StreamCodec.unit(new LightningMageLeftClickPayload());

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
