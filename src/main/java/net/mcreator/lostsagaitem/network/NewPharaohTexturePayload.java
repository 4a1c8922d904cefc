/*
 * Carries an entity UUID and a mummified flag under the lost_saga_item:new_pharaoh_texture type;
 * NewPharaohTextureClientHandler uses the flag to add or remove the UUID.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NewPharaohTexturePayload(UUID entityUUID, boolean mummified) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NewPharaohTexturePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_pharaoh_texture"));
    /**
     * Encodes the UUID and then the boolean, and decodes them in that order into a new record.
     */
    public static final StreamCodec<ByteBuf, NewPharaohTexturePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC), NewPharaohTexturePayload::entityUUID,
            ByteBufCodecs.BOOL, NewPharaohTexturePayload::mummified,
            NewPharaohTexturePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
