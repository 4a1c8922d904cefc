/*
 * Carries an entity UUID and a crucified flag under the lost_saga_item:reaper_crucify_pose type.
 * The codec writes the UUID and then the boolean, and decodes them in that order into a new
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

public record ReaperCrucifyPayload(UUID entityUUID, boolean crucified) implements CustomPacketPayload {

    /**
     * The path reaper_crucify_pose tells this payload apart from the others in the lost_saga_item
     * namespace.
     */
    public static final Type<ReaperCrucifyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_crucify_pose"));

    /**
     * The pair order fixes the wire layout: sixteen bytes' worth of UUID data comes first, then
     * the flag.
     */
    public static final StreamCodec<ByteBuf, ReaperCrucifyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC), ReaperCrucifyPayload::entityUUID,
            ByteBufCodecs.BOOL, ReaperCrucifyPayload::crucified,
            ReaperCrucifyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
