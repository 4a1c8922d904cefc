/*
 * Carries an entity UUID and an isGold flag under the lost_saga_item:monk_texture type. The stream
 * codec writes the UUID and then the boolean, and rebuilds the record from them in that order.
 */
package net.mcreator.lostsagaitem.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * MonkTexturePayload
 *
 * Structure:
 * 1. UUID (entityUUID)
 * 2. Boolean (isGold)
 */
public record MonkTexturePayload(UUID entityUUID, boolean isGold) implements CustomPacketPayload {
    /**
     * Identifier by which this payload type is told apart from the others in the lost_saga_item
     * namespace.
     */
    public static final CustomPacketPayload.Type<MonkTexturePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "monk_texture"));

    /**
     * The order of the pairs below fixes the byte order on the wire; reordering them would make
     * the other side read the boolean as part of the UUID.
     */
    public static final StreamCodec<ByteBuf, MonkTexturePayload> CODEC = StreamCodec.composite(
            // Read/Write UUID directly to ByteBuf (raw data stream)
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC),
            MonkTexturePayload::entityUUID,

            ByteBufCodecs.BOOL, MonkTexturePayload::isGold,

            MonkTexturePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
