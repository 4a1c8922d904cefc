/*
 * Wraps a single CompoundTag that is encoded whole; QuestSyncHandler copies it into the receiving
 * player's persistent data.
 */
package net.mcreator.lostsagaitem.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * [서버 -> 클라이언트] 퀘스트 데이터 동기화 패킷
 * 서버의 LostSagaQuests NBT 데이터를 클라이언트로 전달합니다.
 */
public record QuestSyncPayload(CompoundTag nbt) implements CustomPacketPayload {
    public static final Type<QuestSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "quest_sync"));

    /**
     * The entire tag tree is sent each time, so the packet grows with the amount of quest data
     * stored.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestSyncPayload> STREAM_CODEC = 
        StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG,
            QuestSyncPayload::nbt,
            QuestSyncPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
