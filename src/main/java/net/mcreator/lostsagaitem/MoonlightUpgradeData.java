/*
 * Reads the moonlight upgrade items stored per slot in a player's persistent data and turns them
 * into fishing bonuses. How many slots count depends on the fish level: one slot at level 5, then
 * more at 10, 20, 30 and 40. countUpgrade reads each unlocked slot through getUpgrade, counts the
 * slots that hold a given item and caps the total with getMaxCopies. The per-item level getters
 * build on that count, and the percent, flag and catch-tick helpers build on those levels. Nothing
 * in this class writes the stored list.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MoonlightUpgradeData {
    public static final int MAX_UPGRADE_SLOTS = 5;
    /**
     * Persistent-data key of a list of compounds, each holding an int "Slot" and a compound
     * "Stack".
     */
    public static final String KEY_UPGRADE_ITEMS = "LsFish_MoonlightUpgradeItems";

    private MoonlightUpgradeData() {}

    public static int getUnlockedSlotCount(Player player) {
        if (player == null) {
            return 0;
        }
        return getUnlockedSlotCountForLevel(FishLevelSystem.getLevel(player));
    }

    /**
     * Thresholds are checked from highest to lowest, so the first match wins: level 25 fails 40
     * and 30, passes 20, and returns 3 slots.
     */
    public static int getUnlockedSlotCountForLevel(int level) {
        if (level >= 40) {
            return 5;
        }
        if (level >= 30) {
            return 4;
        }
        if (level >= 20) {
            return 3;
        }
        if (level >= 10) {
            return 2;
        }
        if (level >= 5) {
            return 1;
        }
        return 0;
    }

    /**
     * Inverse of getUnlockedSlotCountForLevel: slot n opens at the level returned here, and any
     * slot outside 0 to 4 gets Integer.MAX_VALUE so no level opens it.
     */
    public static int getUnlockLevelForSlot(int slot) {
        return switch (slot) {
            case 0 -> 5;
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            case 4 -> 40;
            default -> Integer.MAX_VALUE;
        };
    }

    public static boolean isUpgradeItem(ItemStack stack) {
        return stack != null && !stack.isEmpty() && isUpgradeItem(stack.getItem());
    }

    public static boolean isUpgradeItem(Item item) {
        return item == LostSagaItemModItems.UP_PESO.get()
                || item == LostSagaItemModItems.UP_EXP.get()
                || item == LostSagaItemModItems.UP_LURE.get()
                || item == LostSagaItemModItems.UP_LUCK_SEA.get()
                || item == LostSagaItemModItems.UP_LOOT.get();
    }

    /**
     * Caps how many slots of one item count toward its level; any item other than these five
     * returns 0, which makes countUpgrade return 0 for it.
     */
    public static int getMaxCopies(Item item) {
        if (item == LostSagaItemModItems.UP_PESO.get()) return 5;
        if (item == LostSagaItemModItems.UP_LURE.get()) return 5;
        if (item == LostSagaItemModItems.UP_LUCK_SEA.get()) return 5;
        if (item == LostSagaItemModItems.UP_EXP.get()) return 1;
        if (item == LostSagaItemModItems.UP_LOOT.get()) return 1;
        return 0;
    }

    public static ItemStack getUpgrade(Player player, int slot) {
        if (player == null || slot < 0 || slot >= MAX_UPGRADE_SLOTS) {
            return ItemStack.EMPTY;
        }

        // Entries are matched by their "Slot" value, not by list position, and the first matching
        // entry wins; an entry without "Slot" reads as 0 and so matches slot 0.
        ListTag list = player.getPersistentData().getList(KEY_UPGRADE_ITEMS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getInt("Slot") != slot) {
                continue;
            }
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
            // A matching entry whose stack is empty or not an upgrade item hides the slot instead
            // of falling through to later entries.
            if (!isUpgradeItem(stack)) {
                return ItemStack.EMPTY;
            }
            // The count is forced to 1 so a stored stack of several items still fills only one
            // slot.
            stack.setCount(1);
            return stack;
        }
        return ItemStack.EMPTY;
    }

    public static int countUpgrade(Player player, Item item) {
        if (player == null || item == null || !isUpgradeItem(item)) {
            return 0;
        }

        int count = 0;
        // Only unlocked slots are read: at level 12 only slots 0 and 1 count, even if slots 2 to 4
        // hold items.
        int activeSlots = getUnlockedSlotCount(player);

        for (int i = 0; i < activeSlots; i++) {
            ItemStack stack = getUpgrade(player, i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                count++;
            }
        }

        int maxCopies = getMaxCopies(item);
        // Two UP_EXP items in unlocked slots count 2 but return 1, because getMaxCopies allows one
        // copy.
        return Math.min(maxCopies, count);
    }

    public static int getPesoLevel(Player player) {
        return countUpgrade(player, LostSagaItemModItems.UP_PESO.get());
    }

    public static int getExpLevel(Player player) {
        return countUpgrade(player, LostSagaItemModItems.UP_EXP.get());
    }

    public static int getLureLevel(Player player) {
        return countUpgrade(player, LostSagaItemModItems.UP_LURE.get());
    }

    public static int getLuckSeaLevel(Player player) {
        return countUpgrade(player, LostSagaItemModItems.UP_LUCK_SEA.get());
    }

    public static int getLootableLevel(Player player) {
        return countUpgrade(player, LostSagaItemModItems.UP_LOOT.get());
    }

    /**
     * Each peso upgrade adds 10 percent, so the result runs from 0 to 50.
     */
    public static int getPesoChancePercent(Player player) {
        return getPesoLevel(player) * 10;
    }

    public static int getLuckSeaPercent(Player player) {
        return getLuckSeaLevel(player) * 10;
    }

    public static boolean hasDoubleExp(Player player) {
        return getExpLevel(player) > 0;
    }

    public static boolean hasLootable(Player player) {
        return getLootableLevel(player) > 0;
    }

    public static int getMinCatchTicks(Player player) {
        return getMinCatchTicksForLure(getLureLevel(player));
    }

    public static int getMaxCatchTicks(Player player) {
        return getMaxCatchTicksForLure(getLureLevel(player));
    }

    public static int getMinCatchTicksForLure(int lure) {
        // The lure level is clamped to 0..5 first, so a value above 5 acts as 5 and a negative one
        // falls to the default; lure 3 gives a minimum of 360 ticks.
        return switch (Math.max(0, Math.min(MAX_UPGRADE_SLOTS, lure))) {
            case 1 -> 460;
            case 2 -> 400;
            case 3 -> 360;
            case 4 -> 320;
            case 5 -> 280;
            default -> 540;
        };
    }

    public static int getMaxCatchTicksForLure(int lure) {
        // Pairs with getMinCatchTicksForLure: lure 3 gives a 360 to 400 tick window, and lure 0
        // gives 540 to 700.
        return switch (Math.max(0, Math.min(MAX_UPGRADE_SLOTS, lure))) {
            case 1 -> 520;
            case 2 -> 440;
            case 3 -> 400;
            case 4 -> 360;
            case 5 -> 320;
            default -> 700;
        };
    }
}
