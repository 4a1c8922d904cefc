/*
 * Turns rises in a player's held count of certain items into quest and daily-quest progress,
 * checked on the server once every 20 player ticks. Each check counts the item across the main
 * inventory, offhand and armor slots. It compares that count with the one saved at the previous
 * check, under a per-item key in a nested compound of the player's persistent data, and then saves
 * the new count. Amounts registered through addIgnoreAmount live in the same compound and are
 * taken off later counter-quest gains before progress is added.
 */
package net.mcreator.lostsagaitem.quest;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class LostSagaQuestItemGainWatcher {

    private static final String ROOT = "LostSagaQuestItemWatcher";

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) {
            return;
        }

        // At the usual 20 ticks per second this runs about once a second, so changes inside one
        // second are seen only as a net difference.
        if (player.tickCount % 20 != 0) {
            return;
        }

        // Each item has its own baseline key, so the checks are independent and their order does
        // not matter.
        checkItemGain(player, LostSagaItemModItems.PESO.get(), "LastPeso", "Quest_GetPeso");
        checkItemGain(player, LostSagaItemModItems.DIMENSIONAL_SHARD.get(), "LastDimensionalShard", "Quest_DimensionalShard");
        checkItemGain(player, LostSagaItemModItems.DUCK_COIN.get(), "LastDuckCoin", "Quest_DuckCoin");

        checkDailyItemGain(player, LostSagaItemModItems.WORM_BAIT.get(), "DailyLastWormBait", "Daily_GetWormBait");
    }

    private static void checkItemGain(Player player, Item item, String lastKey, String questKey) {
        CompoundTag watcher = getWatcherTag(player);
        int current = countItem(player, item);
        // A key that was never written reads as 0, so on the first check the player's whole
        // current stack counts as a gain.
        int last = watcher.getInt(lastKey);

        if (current > last) {
            int gained = current - last;
            // Example: last 10, current 25 gives 15 gained; with 8 ignored, 7 goes to the quest
            // and the ignore amount drops to 0.
            gained = consumeIgnoreAmount(player, item, gained);

            if (gained > 0) {
                LostSagaQuestData.add(player, questKey, gained);
            }
        }

        // The baseline is saved even when the count fell, so dropping 5 items and picking them
        // back up later counts as a new gain of 5.
        watcher.putInt(lastKey, current);
    }

    /**
     * Unlike checkItemGain, daily gains are not reduced by any ignore amount.
     */
    private static void checkDailyItemGain(Player player, Item item, String lastKey, String dailyKey) {
        CompoundTag watcher = getWatcherTag(player);
        int current = countItem(player, item);
        int last = watcher.getInt(lastKey);

        if (current > last) {
            LostSagaDailyQuestData.add(player, dailyKey, current - last);
        }

        watcher.putInt(lastKey, current);
    }

    private static int countItem(Player player, Item item) {
        int total = 0;

        // Only these three slot lists are summed, so items held in the cursor or in an open
        // container are not counted.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }

        for (ItemStack stack : player.getInventory().offhand) {
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }

        for (ItemStack stack : player.getInventory().armor) {
            if (!stack.isEmpty() && stack.getItem() == item) {
                total += stack.getCount();
            }
        }

        return total;
    }

    private static CompoundTag getWatcherTag(Player player) {
        CompoundTag root = player.getPersistentData();

        // The compound is created on first use so that later getInt calls on a fresh player read
        // 0.
        if (!root.contains(ROOT)) {
            root.put(ROOT, new CompoundTag());
        }

        return root.getCompound(ROOT);
    }

    // Amounts registered through addIgnoreAmount are subtracted from the gain and not counted as quest progress.
    private static int consumeIgnoreAmount(Player player, Item item, int gained) {
        CompoundTag watcher = getWatcherTag(player);
        String key = getIgnoreKey(item);

        int ignore = watcher.getInt(key);

        if (ignore <= 0) {
            return gained;
        }

        // Example: ignore 20, gained 15 uses 15, leaves 5 stored and returns 0, so no progress is
        // added.
        int used = Math.min(ignore, gained);
        watcher.putInt(key, ignore - used);

        return gained - used;
    }

    public static void addIgnoreAmount(Player player, Item item, int amount) {
        // Calls on the client, with a null player or with a zero or negative amount change
        // nothing, so the stored ignore amount never goes down here.
        if (player == null || player.level().isClientSide() || amount <= 0) {
            return;
        }

        CompoundTag watcher = getWatcherTag(player);
        String key = getIgnoreKey(item);

        watcher.putInt(key, watcher.getInt(key) + amount);
    }

    private static String getIgnoreKey(Item item) {
        if (item == LostSagaItemModItems.PESO.get()) {
            return "IgnorePeso";
        }

        if (item == LostSagaItemModItems.DIMENSIONAL_SHARD.get()) {
            return "IgnoreDimensionalShard";
        }

        if (item == LostSagaItemModItems.DUCK_COIN.get()) {
            return "IgnoreDuckCoin";
        }

        // Any item other than the three listed shares this single key.
        return "IgnoreUnknown";
    }
}
