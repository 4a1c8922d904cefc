/*
 * Defines an empty client-to-server message that signals a medic weapon left click.
 */
package net.mcreator.lostsagaitem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

record MedicWeaponLeftClickPayload() implements CustomPacketPayload {

    /**
     * The channel id the network handler registers this message under.
     */
    public static final Type<MedicWeaponLeftClickPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medic_weapon_left_click"));

    /**
     * The unit codec writes no bytes and always decodes to this same instance.
     */
    public static final StreamCodec<ByteBuf, MedicWeaponLeftClickPayload> CODEC = StreamCodec.unit(new MedicWeaponLeftClickPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
