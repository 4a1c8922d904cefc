/*
 * Stores a quest NBT snapshot sent by the server in the local player's persistent data under the
 * LostSagaQuests key, on the main thread.
 */
package net.mcreator.lostsagaitem.network;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuestSyncHandler {
    public static void handleData(final QuestSyncPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player == null) {
                // 클라이언트 사이드에서 플레이어를 확실히 가져오기 위한 예외 처리
                player = net.minecraft.client.Minecraft.getInstance().player;
            }
            // If neither the context nor the client supplies a player, the sync is logged and
            // dropped.
            if (player == null) {
                System.out.println("[LostSagaQuest] Client player null, quest sync failed.");
                return;
            }
            // The tag is copied, then replaces the whole LostSagaQuests entry rather than merging
            // with it.
            CompoundTag root = data.nbt().copy();
            player.getPersistentData().put("LostSagaQuests", root);
            System.out.println("[LostSagaQuest] Client quest sync received: " + root);
        });
    }
}
