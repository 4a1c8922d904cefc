package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishStoragePersistenceHandler {
    /**
     * These keys carry over to the new player entity, after a death or the return from the End.
     * Selling state and displayed results are not listed; they are reset below instead.
     */
    private static final String[] COPY_KEYS = new String[] {
            // Fish storage and bait
            FishStorageData.KEY_WORM,
            FishStorageData.KEY_LUNAR,
            FishStorageData.KEY_SELECTED,
            FishStorageData.KEY_ITEMS,
            FishStorageData.KEY_UPGRADE,

            // Moonlight item upgrade count
            "LsFish_MoonlightUpgradeItems",

            // Fishing level progress
            "LsFish_Level",
            "LsFish_XP",
            "LsFish_RewardFlags"
    };

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();

        for (String key : COPY_KEYS) {
            if (oldData.contains(key)) {
                // Each value is deep-copied so the new player shares no tag objects with the old
                // one. Keys the old player lacked keep the new player's defaults.
                Tag copied = oldData.get(key).copy();
                newData.put(key, copied);
            }
        }

        // Reset transient drawer state, but keep bait/items/upgrade count.
        newData.putBoolean(FishStorageData.KEY_SELLING, false);
        newData.putInt(FishStorageData.KEY_SELL_TIMER, 0);
        newData.putInt(FishStorageData.KEY_CURRENT_SLOT, -1);
        newData.putInt(FishStorageData.KEY_ROLL_INDEX, 0);
        newData.remove(FishStorageData.KEY_LAST_SOLD);
        newData.remove(FishStorageData.KEY_NEXT_SELL);
        newData.remove(FishStorageData.KEY_ANIM_ITEM);
        newData.remove(FishStorageData.KEY_ANIM_RANK_INDEX);
        newData.remove(FishStorageData.KEY_ANIM_PESO);
        newData.remove(FishStorageData.KEY_ANIM_DOUBLE);
        newData.putInt(FishStorageData.KEY_LAST_RANK_INDEX, 0);
        newData.putInt(FishStorageData.KEY_LAST_PESO, 0);
        newData.remove(FishStorageData.KEY_LAST_DOUBLE);
    }
}
