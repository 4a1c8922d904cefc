/*
 * Keeps one player's fish storage, bait supply, storage upgrades and fish-selling display state,
 * all inside that player's persistent NBT compound under "LsFish_" keys. Every read and write goes
 * through data(player), so the stored values are the only shared state. Storage is a list of
 * slot-tagged entries, one item per slot. Capacity is 20 base slots plus level-unlocked and
 * item-unlocked extras, up to 50. Selling is driven from outside: startSelling, pauseSelling and
 * stopSelling set the flag and counters, while setAnimationResult, setLastResult and
 * updateNextPreview record what the display shows. Base sale prices come from LostSagaFishItem
 * itself or from a lazily built item-to-peso table.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.item.LostSagaFishItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FishStorageData {
    /**
     * Capacity floor: getCapacity never returns less than this, even if the upgrade counts read as
     * zero or negative.
     */
    public static final int BASE_SLOTS = 20;
    public static final int MAX_LEVEL_SLOTS = 10;
    /**
     * Cap on the item-unlocked count stored under KEY_UPGRADE, applied both when it is read and
     * when it is written.
     */
    public static final int MAX_ITEM_SLOTS = 30;
    public static final int MAX_TOTAL_SLOTS = 50;
    /**
     * Combined extra slots from level and items: 50 - 20 = 30, used to clamp their sum in
     * getUpgradeSlots.
     */
    public static final int MAX_UPGRADE_SLOTS = MAX_TOTAL_SLOTS - BASE_SLOTS;
    /**
     * Bait counts are clamped to 0..9999 when read, and additions are cut so they never pass this
     * value.
     */
    public static final int MAX_BAIT = 9999;
    /**
     * Selection codes stored under KEY_SELECTED; setSelectedBait turns any other value into
     * BAIT_NONE.
     */
    public static final int BAIT_NONE = 0;
    public static final int BAIT_LUNAR = 1;
    public static final int BAIT_WORM = 2;

    /**
     * Keys inside the player's persistent compound; the clone handler copies the storage and bait
     * keys to the new entity and resets the selling and display keys.
     */
    public static final String KEY_WORM = "LsFish_WormBait";
    public static final String KEY_LUNAR = "LsFish_LunarBait";
    public static final String KEY_SELECTED = "LsFish_SelectedBait";
    public static final String KEY_UPGRADE = "LsFish_UpgradeSlots";
    public static final String KEY_ITEMS = "LsFish_Items";
    public static final String KEY_SELLING = "LsFish_Selling";
    public static final String KEY_SELL_TIMER = "LsFish_SellTimer";
    public static final String KEY_CURRENT_SLOT = "LsFish_CurrentSlot";
    public static final String KEY_ROLL_INDEX = "LsFish_RollIndex";
    public static final String KEY_LAST_SOLD = "LsFish_LastSold";
    public static final String KEY_NEXT_SELL = "LsFish_NextSell";
    public static final String KEY_LAST_RANK_INDEX = "LsFish_LastRankIndex";
    public static final String KEY_LAST_PESO = "LsFish_LastPeso";
    public static final String KEY_LAST_DOUBLE = "LsFish_LastDouble";
    public static final String KEY_ANIM_ITEM = "LsFish_AnimItem";
    public static final String KEY_ANIM_RANK_INDEX = "LsFish_AnimRankIndex";
    public static final String KEY_ANIM_PESO = "LsFish_AnimPeso";
    public static final String KEY_ANIM_DOUBLE = "LsFish_AnimDouble";

    /**
     * Consulted only for items that are not LostSagaFishItem, which report their own base peso.
     */
    private static final Map<net.minecraft.world.item.Item, Integer> FISH_BASE_PESO = new HashMap<>();
    /**
     * Set only after every entry has been added, so later lookups skip the rebuild.
     */
    private static boolean fishMapBuilt = false;

    /**
     * Returns the player's own persistent compound, so every put or remove made through it changes
     * that player's saved data directly.
     */
    public static CompoundTag data(Player player) {
        return player.getPersistentData();
    }

    /**
     * Runs on the first lookup from isFishLoot or getFishBasePeso, not when the class loads, so
     * the registered items are resolved with .get() only at query time.
     */
    private static void buildFishMap() {
        if (fishMapBuilt) return;

        addFish(LostSagaItemModItems.FISH_BREAD.get(), 3);
        addFish(LostSagaItemModItems.EMPTY_CLIP.get(), 5);
        addFish(LostSagaItemModItems.CHAMPS_PUNCHING_BAG.get(), 5);
        addFish(LostSagaItemModItems.GOLDEN_EL_DORADO_IDOL.get(), 6);
        addFish(LostSagaItemModItems.MILITARY_TENT.get(), 6);
        addFish(LostSagaItemModItems.RUSTY_NINJA_STAR.get(), 7);
        addFish(LostSagaItemModItems.ICE_ORNAMENT.get(), 7);
        addFish(LostSagaItemModItems.EXPRESS_RICE_COOKER.get(), 7);
        addFish(LostSagaItemModItems.MOAI_STATUE.get(), 8);
        addFish(LostSagaItemModItems.A_DUD.get(), 8);
        addFish(LostSagaItemModItems.EXTRA_SOUR_LEMON.get(), 8);
        addFish(LostSagaItemModItems.MECHA_FISH.get(), 9);
        addFish(LostSagaItemModItems.POETS_MANDOLIN.get(), 9);
        addFish(LostSagaItemModItems.LONG_NECKED_GIRAFFE.get(), 9);
        addFish(LostSagaItemModItems.FAMILIAR_AFRO.get(), 9);
        addFish(LostSagaItemModItems.GAME_WINNING_BALL.get(), 9);
        addFish(LostSagaItemModItems.MECHA_FISH_20.get(), 10);
        addFish(LostSagaItemModItems.BLACKBEAN_NOODLES.get(), 10);
        addFish(LostSagaItemModItems.DIGNIFIED_EARTH_SPIRIT.get(), 12);
        addFish(LostSagaItemModItems.FRIENDLY_WATER_SPIRIT.get(), 12);
        addFish(LostSagaItemModItems.PASSIONATE_FIRE_SPIRIT.get(), 12);
        addFish(LostSagaItemModItems.RELAXED_WIND_SPIRIT.get(), 12);
        addFish(LostSagaItemModItems.CURIOUS_GHOST.get(), 13);
        addFish(LostSagaItemModItems.SEALED_GIGGLE_BOX.get(), 15);
        addFish(LostSagaItemModItems.TIME_SPACE_COMPASS.get(), 15);
        addFish(LostSagaItemModItems.UPSIDE_DOWN_BOAR.get(), 15);
        addFish(LostSagaItemModItems.JUST_CUBE.get(), 16);
        addFish(LostSagaItemModItems.ATLANTEAN_PENDANT.get(), 16);
        addFish(LostSagaItemModItems.RHYTHMIC_CUTTLEFISH.get(), 16);
        addFish(LostSagaItemModItems.FOUR_LEAF_CLOVER.get(), 17);
        addFish(LostSagaItemModItems.SPACE_POLAR_BEAR.get(), 17);
        addFish(LostSagaItemModItems.GALAXY_TOUR_BUS.get(), 17);
        addFish(LostSagaItemModItems.DAZZLING_RAINBOW.get(), 17);
        addFish(LostSagaItemModItems.MERMAID_PRINCE.get(), 18);
        addFish(LostSagaItemModItems.PRANKSTER_PENGUIN.get(), 18);
        addFish(LostSagaItemModItems.MINIATURE_TIME_GATE.get(), 20);
        addFish(LostSagaItemModItems.NUCLEAR_BOMB_DEBRIS.get(), 20);
        addFish(LostSagaItemModItems.SHOOTING_STAR.get(), 24);
        addFish(LostSagaItemModItems.LEARNER_UFO.get(), 26);
        addFish(LostSagaItemModItems.SUPER_COMPUTER.get(), 28);
        addFish(LostSagaItemModItems.TIME_LOST_ENGINE.get(), 30);
        addFish(LostSagaItemModItems.GOLD_FISH.get(), 40);
        addFish(LostSagaItemModItems.TREASURE_CHEST.get(), 50);
        addFish(LostSagaItemModItems.TIMESPACE_CUBE.get(), 60);
        addFish(LostSagaItemModItems.SPACE_WHALE.get(), 80);
        addFish(LostSagaItemModItems.DEV_K_BOT.get(), 100);

        fishMapBuilt = true;
    }

    /**
     * Null items are skipped; adding the same item twice would keep the later price.
     */
    private static void addFish(net.minecraft.world.item.Item item, int basePeso) {
        if (item != null) FISH_BASE_PESO.put(item, basePeso);
    }

    /**
     * Null and empty stacks are never fish. A LostSagaFishItem always counts, and any other item
     * counts only if the table lists it.
     */
    public static boolean isFishLoot(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() instanceof LostSagaFishItem) return true;
        buildFishMap();
        return FISH_BASE_PESO.containsKey(stack.getItem());
    }

    /**
     * Example: a GOLD_FISH stack returns 40 from the table, while an unlisted item returns 0.
     */
    public static int getFishBasePeso(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        if (stack.getItem() instanceof LostSagaFishItem fishItem) return fishItem.getBasePeso();
        buildFishMap();
        return FISH_BASE_PESO.getOrDefault(stack.getItem(), 0);
    }

    public static int getWorm(Player player) {
        // A missing key reads as 0; a stored 12000 would read back as 9999.
        return Math.max(0, Math.min(MAX_BAIT, data(player).getInt(KEY_WORM)));
    }

    public static int getLunar(Player player) {
        return Math.max(0, Math.min(MAX_BAIT, data(player).getInt(KEY_LUNAR)));
    }

    /**
     * A stored LUNAR or WORM selection is returned even if its count is zero. Any other value,
     * including the 0 of a missing key, falls back to lunar if any lunar bait is left, otherwise
     * worm. The choice is saved, so this getter can write data.
     */
    public static int getSelectedBait(Player player) {
        int selected = data(player).getInt(KEY_SELECTED);
        if (selected == BAIT_LUNAR || selected == BAIT_WORM) return selected;

        if (getLunar(player) > 0) {
            setSelectedBait(player, BAIT_LUNAR);
            return BAIT_LUNAR;
        }
        if (getWorm(player) > 0) {
            setSelectedBait(player, BAIT_WORM);
            return BAIT_WORM;
        }
        return BAIT_NONE;
    }

    public static void setSelectedBait(Player player, int selected) {
        // Unknown codes are stored as BAIT_NONE, so KEY_SELECTED only ever holds 0, 1 or 2 when
        // set here.
        if (selected != BAIT_LUNAR && selected != BAIT_WORM) selected = BAIT_NONE;
        data(player).putInt(KEY_SELECTED, selected);
    }

    public static int getSelectedBaitCount(Player player) {
        int selected = getSelectedBait(player);
        if (selected == BAIT_LUNAR) return getLunar(player);
        if (selected == BAIT_WORM) return getWorm(player);
        return 0;
    }

    /**
     * Uses one bait of the selected kind and returns false if that kind is empty or nothing is
     * selected. When the last one is used and the other kind has stock, the selection switches.
     * Example: lunar 1 and worm 5 become lunar 0 with worm selected.
     */
    public static boolean consumeSelectedBait(Player player) {
        int selected = getSelectedBait(player);
        if (selected == BAIT_LUNAR) {
            int count = getLunar(player);
            if (count <= 0) return false;
            data(player).putInt(KEY_LUNAR, count - 1);
            if (count - 1 <= 0 && getWorm(player) > 0) setSelectedBait(player, BAIT_WORM);
            return true;
        }
        if (selected == BAIT_WORM) {
            int count = getWorm(player);
            if (count <= 0) return false;
            data(player).putInt(KEY_WORM, count - 1);
            if (count - 1 <= 0 && getLunar(player) > 0) setSelectedBait(player, BAIT_LUNAR);
            return true;
        }
        return false;
    }

    /**
     * Returns the amount actually added after the cap. Example: with 9995 worms, adding 10 stores
     * 9999 and returns 4. Afterwards, if the current selection has no stock and worms exist, worm
     * becomes selected; this can happen even when nothing was added.
     */
    public static int addWorm(Player player, int amount) {
        if (amount <= 0) return 0;
        int current = getWorm(player);
        int add = Math.min(amount, MAX_BAIT - current);
        if (add > 0) {
            data(player).putInt(KEY_WORM, current + add);
        }

        if (getSelectedBaitCount(player) <= 0 && getWorm(player) > 0) setSelectedBait(player, BAIT_WORM);
        return add;
    }

    /**
     * Mirrors addWorm for lunar bait: the add is capped at 9999, the amount added is returned, and
     * lunar is selected when the current selection has run dry.
     */
    public static int addLunar(Player player, int amount) {
        if (amount <= 0) return 0;
        int current = getLunar(player);
        int add = Math.min(amount, MAX_BAIT - current);
        if (add > 0) {
            data(player).putInt(KEY_LUNAR, current + add);
        }

        if (getSelectedBaitCount(player) <= 0 && getLunar(player) > 0) setSelectedBait(player, BAIT_LUNAR);
        return add;
    }

    // Level-unlocked extra slots and item-unlocked upgrade slots are tracked separately.
    public static int getLevelUnlockedSlots(Player player) {
        // FishLevelSystem's value is not clamped here; getUpgradeSlots clamps the sum.
        return FishLevelSystem.getUnlockedExtraSlots(player);
    }

    public static int getItemUnlockedSlots(Player player) {
        if (player == null) return 0;
        // A null player has no item slots; the stored count is limited to 0..30.
        return Math.max(0, Math.min(MAX_ITEM_SLOTS, data(player).getInt(KEY_UPGRADE)));
    }

    public static int getUpgradeSlots(Player player) {
        // Example: 10 level slots plus 25 item slots gives 35, which is clamped to 30.
        return Math.max(0, Math.min(MAX_UPGRADE_SLOTS, getLevelUnlockedSlots(player) + getItemUnlockedSlots(player)));
    }

    public static int getCapacity(Player player) {
        // Example: 12 upgrade slots gives a capacity of 32; the result always stays within 20..50.
        return Math.max(BASE_SLOTS, Math.min(MAX_TOTAL_SLOTS, BASE_SLOTS + getUpgradeSlots(player)));
    }

    /**
     * The free room is measured against total capacity, so level slots reduce what items can add.
     * Example: 10 level and 15 item slots give capacity 45 and room 5; asking for 8 adds 5, stores
     * 20 and returns 5.
     */
    public static int addItemUnlockedSlots(Player player, int requested) {
        if (player == null || requested <= 0) return 0;

        int room = MAX_TOTAL_SLOTS - getCapacity(player);
        int add = Math.max(0, Math.min(requested, room));
        if (add <= 0) return 0;

        int current = getItemUnlockedSlots(player);
        data(player).putInt(KEY_UPGRADE, Math.min(MAX_ITEM_SLOTS, current + add));
        return add;
    }

    @Deprecated
    public static boolean addUpgradeSlot(Player player) {
        // True only when exactly one slot was granted; a full storage returns false.
        return addItemUnlockedSlots(player, 1) == 1;
    }

    public static boolean hasFreeFishSlot(Player player) {
        return findFreeSlot(player) >= 0;
    }

    /**
     * Scans only slots below the current capacity and returns the lowest empty index, or -1 when
     * every slot is filled.
     */
    public static int findFreeSlot(Player player) {
        int capacity = getCapacity(player);
        for (int i = 0; i < capacity; i++) {
            if (getFishStack(player, i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * The lowest occupied slot, which also decides which fish updateNextPreview shows next.
     */
    public static int findFirstFishSlot(Player player) {
        int capacity = getCapacity(player);
        for (int i = 0; i < capacity; i++) {
            if (!getFishStack(player, i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Splits the stack into single items, one per free slot, and treats a count below 1 as 1. The
     * caller's stack is only copied, never changed. It stops when storage fills and returns true
     * if at least one item was placed. Example: 3 items with 2 free slots places 2 and returns
     * true, with no report of how many were stored.
     */
    public static boolean addFish(Player player, ItemStack stack) {
        if (!isFishLoot(stack)) return false;
        int count = Math.max(1, stack.getCount());
        boolean addedAny = false;
        for (int c = 0; c < count; c++) {
            int slot = findFreeSlot(player);
            if (slot < 0) return addedAny;
            ItemStack one = stack.copy();
            one.setCount(1);
            setFishStack(player, slot, one);
            addedAny = true;
        }
        return addedAny;
    }

    public static ItemStack getFishStack(Player player, int slot) {
        // Indexes outside 0..49 read as empty. Type 10 asks for a list of compound tags, and the
        // first entry whose Slot matches is used.
        if (slot < 0 || slot >= MAX_TOTAL_SLOTS) return ItemStack.EMPTY;
        ListTag list = data(player).getList(KEY_ITEMS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.getInt("Slot") == slot) {
                return ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Rebuilds the list without any entry for this slot, then appends a single-count entry, so
     * each slot has at most one entry. List order follows write order, not slot number. A null or
     * empty stack just clears the slot. Indexes outside 0..49 are ignored.
     */
    public static void setFishStack(Player player, int slot, ItemStack stack) {
        if (slot < 0 || slot >= MAX_TOTAL_SLOTS) return;
        ListTag oldList = data(player).getList(KEY_ITEMS, 10);
        ListTag newList = new ListTag();

        for (int i = 0; i < oldList.size(); i++) {
            CompoundTag entry = oldList.getCompound(i);
            if (entry.getInt("Slot") != slot) newList.add(entry);
        }

        if (stack != null && !stack.isEmpty()) {
            ItemStack one = stack.copy();
            one.setCount(1);
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.put("Stack", one.saveOptional(player.registryAccess()));
            newList.add(entry);
        }
        // The rebuilt list replaces the stored list as a whole.
        data(player).put(KEY_ITEMS, newList);
    }

    public static void removeFish(Player player, int slot) {
        setFishStack(player, slot, ItemStack.EMPTY);
    }

    public static boolean isSelling(Player player) {
        return data(player).getBoolean(KEY_SELLING);
    }

    /**
     * Has three outcomes. With no animation and no fish, selling stops fully. With an animation
     * but no fish, only the flag is cleared so the animation stays visible. Otherwise, any pending
     * animation becomes the last result before the counters reset and selling begins.
     */
    public static void startSelling(Player player) {
        ItemStack animationItem = getAnimationItem(player);
        int nextSlot = findFirstFishSlot(player);

        if (animationItem.isEmpty() && nextSlot < 0) {
            stopSelling(player);
            return;
        }

        if (!animationItem.isEmpty()) {
            if (nextSlot < 0) {
                data(player).putBoolean(KEY_SELLING, false);
                return;
            }
            setLastResult(player, animationItem, getAnimationRankIndex(player), getAnimationPeso(player), isAnimationDouble(player));
            clearAnimation(player);
        }

        data(player).putBoolean(KEY_SELLING, true);
        data(player).putInt(KEY_SELL_TIMER, 0);
        data(player).putInt(KEY_CURRENT_SLOT, -1);
        data(player).putInt(KEY_ROLL_INDEX, 0);
        // The next-fish preview is dropped here and appears again only after updateNextPreview is
        // called.
        data(player).remove(KEY_NEXT_SELL);
    }

    /**
     * Unlike stopSelling, this leaves the timer, roll index and all displayed results stored.
     */
    public static void pauseSelling(Player player) {
        data(player).putBoolean(KEY_SELLING, false);
        data(player).putInt(KEY_CURRENT_SLOT, -1);
    }

    public static void stopSelling(Player player) {
        data(player).putBoolean(KEY_SELLING, false);
        data(player).putInt(KEY_SELL_TIMER, 0);
        data(player).putInt(KEY_CURRENT_SLOT, -1);
        data(player).putInt(KEY_ROLL_INDEX, 0);
        clearVisuals(player);
    }

    /**
     * Rank index and peso are written as 0 rather than removed, so they read as 0 either way, and
     * any stored preview, animation and last-sold items are dropped.
     */
    public static void clearVisuals(Player player) {
        data(player).remove(KEY_LAST_SOLD);
        data(player).remove(KEY_NEXT_SELL);
        data(player).remove(KEY_ANIM_ITEM);
        data(player).remove(KEY_ANIM_RANK_INDEX);
        data(player).remove(KEY_ANIM_PESO);
        data(player).remove(KEY_ANIM_DOUBLE);
        data(player).putInt(KEY_LAST_RANK_INDEX, 0);
        data(player).putInt(KEY_LAST_PESO, 0);
        data(player).remove(KEY_LAST_DOUBLE);
    }

    public static int getSellTimer(Player player) {
        return data(player).getInt(KEY_SELL_TIMER);
    }

    public static int getCurrentSlot(Player player) {
        return data(player).getInt(KEY_CURRENT_SLOT);
    }

    public static int getRollIndex(Player player) {
        return data(player).getInt(KEY_ROLL_INDEX);
    }

    public static void setAnimationResult(Player player, ItemStack stack, int rankIndex, int peso) {
        setAnimationResult(player, stack, rankIndex, peso, false);
    }

    /**
     * An empty stack clears the animation instead of being stored. The item is saved as a single
     * count, and a negative peso is stored as 0.
     */
    public static void setAnimationResult(Player player, ItemStack stack, int rankIndex, int peso, boolean doubled) {
        if (stack == null || stack.isEmpty()) {
            clearAnimation(player);
            return;
        }

        ItemStack one = stack.copy();
        one.setCount(1);
        data(player).put(KEY_ANIM_ITEM, one.saveOptional(player.registryAccess()));
        data(player).putInt(KEY_ANIM_RANK_INDEX, rankIndex);
        data(player).putInt(KEY_ANIM_PESO, Math.max(0, peso));
        data(player).putBoolean(KEY_ANIM_DOUBLE, doubled);
    }

    public static void clearAnimation(Player player) {
        data(player).remove(KEY_ANIM_ITEM);
        data(player).remove(KEY_ANIM_RANK_INDEX);
        data(player).remove(KEY_ANIM_PESO);
        data(player).remove(KEY_ANIM_DOUBLE);
    }

    /**
     * Present only between setAnimationResult and clearAnimation; otherwise it returns EMPTY.
     */
    public static ItemStack getAnimationItem(Player player) {
        if (!data(player).contains(KEY_ANIM_ITEM)) return ItemStack.EMPTY;
        return ItemStack.parseOptional(player.registryAccess(), data(player).getCompound(KEY_ANIM_ITEM));
    }

    public static int getAnimationRankIndex(Player player) {
        return data(player).getInt(KEY_ANIM_RANK_INDEX);
    }

    public static int getAnimationPeso(Player player) {
        return Math.max(0, data(player).getInt(KEY_ANIM_PESO));
    }

    public static boolean isAnimationDouble(Player player) {
        return data(player).getBoolean(KEY_ANIM_DOUBLE);
    }

    public static void setLastResult(Player player, ItemStack stack, int rankIndex, int peso) {
        setLastResult(player, stack, rankIndex, peso, false);
    }

    /**
     * An empty stack removes the last-sold item but still records the rank, peso and doubled flag;
     * a negative peso is stored as 0.
     */
    public static void setLastResult(Player player, ItemStack stack, int rankIndex, int peso, boolean doubled) {
        if (stack == null || stack.isEmpty()) {
            data(player).remove(KEY_LAST_SOLD);
        } else {
            ItemStack one = stack.copy();
            one.setCount(1);
            data(player).put(KEY_LAST_SOLD, one.saveOptional(player.registryAccess()));
        }
        data(player).putInt(KEY_LAST_RANK_INDEX, rankIndex);
        data(player).putInt(KEY_LAST_PESO, Math.max(0, peso));
        data(player).putBoolean(KEY_LAST_DOUBLE, doubled);
    }

    public static int getLastRankIndex(Player player) {
        return data(player).getInt(KEY_LAST_RANK_INDEX);
    }

    public static int getLastPeso(Player player) {
        return Math.max(0, data(player).getInt(KEY_LAST_PESO));
    }

    public static boolean isLastDouble(Player player) {
        return data(player).getBoolean(KEY_LAST_DOUBLE);
    }

    public static ItemStack getLastSold(Player player) {
        if (!data(player).contains(KEY_LAST_SOLD)) return ItemStack.EMPTY;
        return ItemStack.parseOptional(player.registryAccess(), data(player).getCompound(KEY_LAST_SOLD));
    }

    /**
     * Copies the stack in the lowest occupied slot into KEY_NEXT_SELL, or removes the key when
     * storage is empty. The preview is a snapshot and does not follow later storage changes until
     * this is called again.
     */
    public static void updateNextPreview(Player player) {
        int next = findFirstFishSlot(player);
        if (next < 0) {
            data(player).remove(KEY_NEXT_SELL);
            return;
        }
        ItemStack stack = getFishStack(player, next);
        if (stack.isEmpty()) {
            data(player).remove(KEY_NEXT_SELL);
            return;
        }
        data(player).put(KEY_NEXT_SELL, stack.saveOptional(player.registryAccess()));
    }

    public static ItemStack getNextPreview(Player player) {
        if (!data(player).contains(KEY_NEXT_SELL)) return ItemStack.EMPTY;
        return ItemStack.parseOptional(player.registryAccess(), data(player).getCompound(KEY_NEXT_SELL));
    }

    /**
     * The current preview is the stored animation item, so it is empty whenever no animation
     * result is set.
     */
    public static ItemStack getCurrentPreview(Player player) {
        return getAnimationItem(player);
    }
}
