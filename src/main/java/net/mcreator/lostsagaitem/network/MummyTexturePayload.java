/*
 * Carries an entity UUID and a mummified flag under the lost_saga_item:mummy_texture type. The
 * codec writes the UUID first and the boolean second and decodes them in the same order into a new
 * record.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MummyTexturePayload(UUID entityUUID, boolean mummified) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MummyTexturePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "mummy_texture"));

    /**
     * Each getter is paired with the codec to its left, and the constructor reference receives the
     * decoded values in that order.
     */
    public static final StreamCodec<ByteBuf, MummyTexturePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC),
            MummyTexturePayload::entityUUID,
            ByteBufCodecs.BOOL,
            MummyTexturePayload::mummified,
            MummyTexturePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
