/*
 * Carries an entity UUID and a frozen flag under the lost_saga_item:new_iceman_texture type;
 * NewIcemanTextureClientHandler reads the flag to add or remove the UUID from its shared
 * collection.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NewIcemanTexturePayload(UUID entityUUID, boolean frozen) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<NewIcemanTexturePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_iceman_texture"));

    /**
     * The UUID is encoded before the boolean, and decoding passes them to the constructor in that
     * order.
     */
    public static final StreamCodec<ByteBuf, NewIcemanTexturePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC), NewIcemanTexturePayload::entityUUID,
            ByteBufCodecs.BOOL, NewIcemanTexturePayload::frozen,
            NewIcemanTexturePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

}
