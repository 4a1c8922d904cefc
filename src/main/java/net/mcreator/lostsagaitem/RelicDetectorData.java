/*
 * Keeps all persistent detector state in the item stack's custom data: energy in ticks, a flag
 * marking that energy was initialised, up to five upgrade item ids, and a stored redstone count.
 * Energy has a hard maximum that depends only on the detector type and a soft maximum that adds
 * the player's energy bonus; both are capped at 550%. Each write copies the custom tag, edits it
 * and stores it back, and reading energy for the first time also writes to the stack. The
 * METAL_RED detector skips stored energy and redstone and always reports its hard maximum. Many
 * methods have an overload with a null player, which treats every upgrade slot as active and uses
 * the absolute energy cap.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Energia tem limite SOFT (até MAX_ENERGY_PERCENT) e o excedente é perdido quando o máximo diminui.
 */
public final class RelicDetectorData {
    // 1% de energia = 200 ticks (10 segundos a 20 TPS)
    public static final int ONE_PERCENT_TICKS = 200;
    /**
     * 100% energy is 100 × 200 = 20000 ticks, and every maximum below is a percentage of this
     * value.
     */
    public static final int BASE_ENERGY_TICKS = 100 * ONE_PERCENT_TICKS;
    /**
     * A redstone charge is 5% of a maximum: 20000 × 5 / 100 = 1000 ticks on a plain detector.
     */
    public static final int REDSTONE_CHARGE_PERCENT = 5;

    public static final int CLASSIC_SLOTS = 0;
    public static final int GOLD_SLOTS = 0;
    public static final int DIAMOND_SLOTS = 0;
    public static final int RED_SLOTS = 0;
    public static final int ENDER_SLOTS = 0;

    public static final int MAX_UPGRADE_SLOTS = 5;
    public static final int MAX_ENERGY_PERCENT = 550;
    /**
     * 550 × 200 = 110000 ticks, the highest energy value a stack can hold.
     */
    public static final int ABSOLUTE_MAX_ENERGY_TICKS = MAX_ENERGY_PERCENT * ONE_PERCENT_TICKS;

    /**
     * Keys inside the stack's CUSTOM_DATA tag; upgrades go in a nested compound under K_UPGRADES
     * with keys K_SLOT plus the index, "Slot0" to "Slot4".
     */
    private static final String K_ENERGY = "LSRelic_Energy";
    private static final String K_INIT = "LSRelic_EnergyInit";
    private static final String K_UPGRADES = "LSRelic_Upgrades";
    private static final String K_REDSTONE_FILL = "LSRelic_RedstoneFill";
    private static final String K_SLOT = "Slot";

    private RelicDetectorData() {
    }

    public static boolean isDetector(ItemStack stack) {
        return stack != null && !stack.isEmpty() && isDetectorItem(stack.getItem());
    }

    public static boolean isDetectorItem(Item item) {
        return item == LostSagaItemModItems.METAL_DETECTOR.get()
                || item == LostSagaItemModItems.METAL_GOLD.get()
                || item == LostSagaItemModItems.METAL_DIAMOND.get()
                || item == LostSagaItemModItems.METAL_RED.get()
                || item == LostSagaItemModItems.METAL_ENDER.get();
    }

    public static boolean isGoldDetector(ItemStack detector) {
        return isDetector(detector) && detector.getItem() == LostSagaItemModItems.METAL_GOLD.get();
    }

    public static boolean isDiamondDetector(ItemStack detector) {
        return isDetector(detector) && detector.getItem() == LostSagaItemModItems.METAL_DIAMOND.get();
    }

    public static boolean isEnderDetector(ItemStack detector) {
        return isDetector(detector) && detector.getItem() == LostSagaItemModItems.METAL_ENDER.get();
    }

    public static boolean isPowerDetector(ItemStack detector) {
        return isDetector(detector) && detector.getItem() == LostSagaItemModItems.METAL_RED.get();
    }

    /**
     * Checks the off hand first, then the main hand, then inventory slots by index, and returns
     * the first detector found. The result is the stack held by the player, so writes through the
     * setters here change the player's item.
     */
    public static ItemStack findDetector(Player player) {
        if (player == null) return ItemStack.EMPTY;

        if (isDetector(player.getOffhandItem())) return player.getOffhandItem();
        if (isDetector(player.getMainHandItem())) return player.getMainHandItem();

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isDetector(stack)) return stack;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Without a player every detector gets all five slots.
     */
    public static int getUpgradeSlotCount(ItemStack detector) {
        return isDetector(detector) ? MAX_UPGRADE_SLOTS : 0;
    }

    public static int getUpgradeSlotCount(Player player, ItemStack detector) {
        if (!isDetector(detector)) return 0;
        // The number of unlocked slots from the level system is clamped to 0..5, so a larger value
        // still gives at most five slots and a negative one gives none.
        return Math.max(0, Math.min(MAX_UPGRADE_SLOTS, RelicLevelSystem.getUnlockedSlots(player)));
    }

    /**
     * Base do detector (em %), sem upgrades.
     * Quanto maior, mais tempo (ticks) o detector funciona.
     */
    public static int getBaseEnergyPercent(ItemStack detector) {
        // Non-detectors count as a plain 100% detector.
        if (!isDetector(detector)) return 100;

        Item item = detector.getItem();

        // Detector comum = 100%
        // Detector vermelho = automático/infinito (tratado em outros métodos)
        if (item == LostSagaItemModItems.METAL_RED.get()) return 300;
        if (item == LostSagaItemModItems.METAL_GOLD.get()) return 150;
        if (item == LostSagaItemModItems.METAL_DIAMOND.get()) return 150;
        if (item == LostSagaItemModItems.METAL_ENDER.get()) return 150;

        return 100;
    }

    /** Máximo "hard" usado para calcular porcentagem base (sem bônus soft). */
    public static int getMaxEnergyTicks(ItemStack detector) {
        if (!isDetector(detector)) return BASE_ENERGY_TICKS;
        // Hard max, e.g. gold: 20000 × 150 / 100 = 30000 ticks; METAL_RED: 60000.
        return BASE_ENERGY_TICKS * getBaseEnergyPercent(detector) / 100;
    }

    /**
     * Máximo "soft" (com bônus do player): base do detector + bônus do player,
     * limitado a MAX_ENERGY_PERCENT.
     */
    public static int getMaxEnergyTicks(Player player, ItemStack detector) {
        if (!isDetector(detector)) return BASE_ENERGY_TICKS;

        // Soft max, e.g. gold 150% plus a 50% player bonus gives 200%, so 40000 ticks; the sum is
        // clamped to 1..550%, so a large negative bonus still leaves 200 ticks.
        int percent = getBaseEnergyPercent(detector) + RelicLevelSystem.getEnergyBonusPercent(player);
        percent = Math.max(1, Math.min(MAX_ENERGY_PERCENT, percent));
        return BASE_ENERGY_TICKS * percent / 100;
    }

    /**
     * Based on the hard max only, so player bonuses do not enlarge this charge.
     */
    public static int getRedstoneChargeTicks(ItemStack detector) {
        // Carga 5%
        return Math.max(1, getMaxEnergyTicks(detector) * REDSTONE_CHARGE_PERCENT / 100);
    }

    public static int getRedstoneChargeTicks(Player player, ItemStack detector) {
        // Uses the soft max; with gold at 200% this is 40000 × 5 / 100 = 2000 ticks, and the
        // result is never below 1.
        return Math.max(1, getMaxEnergyTicks(player, detector) * REDSTONE_CHARGE_PERCENT / 100);
    }

    /**
     * METAL_RED reports its hard max and never reads the tag.
     */
    public static int getEnergyTicks(ItemStack detector) {
        if (!isDetector(detector)) return 0;

        if (isPowerDetector(detector)) {
            return getMaxEnergyTicks(detector);
        }

        CompoundTag tag = copyCustomTag(detector);

        // On first read an uninitialised stack is filled to its hard max and written back, so this
        // getter can change the stack.
        if (!tag.getBoolean(K_INIT)) {
            tag.putBoolean(K_INIT, true);
            tag.putInt(K_ENERGY, getMaxEnergyTicks(detector));
            setCustomTag(detector, tag);
            return tag.getInt(K_ENERGY);
        }

        // Clamps to the absolute cap, not the soft max; an out-of-range stored value is corrected
        // in the tag as a side effect.
        int max = ABSOLUTE_MAX_ENERGY_TICKS;
        int value = Math.max(0, Math.min(max, tag.getInt(K_ENERGY)));
        if (value != tag.getInt(K_ENERGY)) {
            tag.putInt(K_ENERGY, value);
            setCustomTag(detector, tag);
        }
        return value;
    }

    public static void setEnergyTicks(ItemStack detector, int ticks) {
        if (!isDetector(detector)) return;

        // For METAL_RED the given ticks are ignored and the hard max is stored.
        if (isPowerDetector(detector)) {
            CompoundTag tag = copyCustomTag(detector);
            tag.putBoolean(K_INIT, true);
            tag.putInt(K_ENERGY, getMaxEnergyTicks(detector));
            setCustomTag(detector, tag);
            return;
        }

        CompoundTag tag = copyCustomTag(detector);
        tag.putBoolean(K_INIT, true);
        // Without a player the only upper bound is 110000 ticks, so energy above the soft max can
        // be stored here.
        tag.putInt(K_ENERGY, Math.max(0, Math.min(ABSOLUTE_MAX_ENERGY_TICKS, ticks)));
        setCustomTag(detector, tag);
    }

    public static void setEnergyTicks(Player player, ItemStack detector, int ticks) {
        if (!isDetector(detector)) return;

        if (isPowerDetector(detector)) {
            // The single-stack overload it calls stores the hard max, so the soft max passed here
            // has no effect on METAL_RED.
            setEnergyTicks(detector, getMaxEnergyTicks(player, detector));
            return;
        }

        // Qualquer recarga/carga que o player fizer respeita o SOFT MAX
        CompoundTag tag = copyCustomTag(detector);
        tag.putBoolean(K_INIT, true);
        // Player-driven writes are clamped to 0..soft max, e.g. gold with no bonus keeps at most
        // 30000 ticks.
        tag.putInt(K_ENERGY, Math.max(0, Math.min(getMaxEnergyTicks(player, detector), ticks)));
        setCustomTag(detector, tag);
    }

    public static boolean hasEnergy(ItemStack detector) {
        // METAL_RED counts as powered without reading energy.
        return isPowerDetector(detector) || getEnergyTicks(detector) > 0;
    }

    public static int addEnergy(ItemStack detector, int amount) {
        if (!isDetector(detector) || amount <= 0 || isPowerDetector(detector)) return 0;

        int before = getEnergyTicks(detector);
        int max = ABSOLUTE_MAX_ENERGY_TICKS;
        // Adds up to the absolute cap and returns the amount actually added: 109500 stored plus
        // 1000 gives 110000 and returns 500.
        int after = Math.max(0, Math.min(max, before + amount));
        setEnergyTicks(detector, after);
        return after - before;
    }

    public static int drainEnergy(ItemStack detector, int amount) {
        if (!isDetector(detector) || amount <= 0 || isPowerDetector(detector)) return 0;

        int before = getEnergyTicks(detector);
        // Returns the amount actually removed: 300 stored minus 1000 leaves 0 and returns 300.
        int after = Math.max(0, before - amount);
        setEnergyTicks(detector, after);
        return before - after;
    }

    /**
     * Redstone guardada dentro do detector.
     * Armazenamos apenas a quantidade.
     */
    public static int getStoredRedstone(ItemStack detector) {
        // Stored redstone is kept only as a count; METAL_RED always reports none.
        if (!isDetector(detector) || isPowerDetector(detector)) return 0;
        CompoundTag tag = copyCustomTag(detector);
        return Math.max(0, Math.min(64, tag.getInt(K_REDSTONE_FILL)));
    }

    public static void setStoredRedstone(ItemStack detector, int count) {
        if (!isDetector(detector) || isPowerDetector(detector)) return;

        CompoundTag tag = copyCustomTag(detector);
        int safe = Math.max(0, Math.min(64, count));
        // A count of zero removes the key instead of storing 0; counts are clamped to one stack of
        // 64.
        if (safe <= 0) tag.remove(K_REDSTONE_FILL);
        else tag.putInt(K_REDSTONE_FILL, safe);
        setCustomTag(detector, tag);
    }

    public static ItemStack getStoredRedstoneStack(ItemStack detector) {
        int count = getStoredRedstone(detector);
        return count <= 0 ? ItemStack.EMPTY : new ItemStack(Items.REDSTONE, count);
    }

    /**
     * Anything other than a redstone stack clears the stored count, and for METAL_RED it is always
     * cleared.
     */
    public static void saveStoredRedstoneStack(ItemStack detector, ItemStack stack) {
        if (isPowerDetector(detector)) {
            setStoredRedstone(detector, 0);
            return;
        }
        if (stack == null || stack.isEmpty() || !stack.is(Items.REDSTONE)) {
            setStoredRedstone(detector, 0);
            return;
        }
        setStoredRedstone(detector, stack.getCount());
    }

    public static float energyRatio(ItemStack detector) {
        if (isPowerDetector(detector)) return 1.0F;
        // The ratio divides by the hard max, so soft-max energy can pass 1.0 and is clamped: 40000
        // / 30000 on gold shows as full.
        int max = Math.max(1, getMaxEnergyTicks(detector));
        return Math.max(0.0F, Math.min(1.0F, getEnergyTicks(detector) / (float) max));
    }

    public static boolean isUpgradeItem(ItemStack stack) {
        return stack != null && !stack.isEmpty() && isUpgradeItem(stack.getItem());
    }

    public static boolean isUpgradeItem(Item item) {
        return item == LostSagaItemModItems.UP_SPEED.get()
                || item == LostSagaItemModItems.UP_SHRIEK.get()
                || item == LostSagaItemModItems.UP_JUMP.get()
                || item == LostSagaItemModItems.UP_MAP.get()
                || item == LostSagaItemModItems.UP_LUCK.get()
                || item == LostSagaItemModItems.UP_GLOW.get()
                || item == LostSagaItemModItems.UP_ENERGY.get()
                || item == LostSagaItemModItems.UP_ORE.get();
    }

    /**
     * Per-detector copy limit: speed, jump and luck allow 5, the others 1, and non-upgrade items
     * 0.
     */
    public static int getUpgradeMaxCopies(Item item) {
        if (item == null) return 0;
        if (item == LostSagaItemModItems.UP_SPEED.get()) return 5;
        if (item == LostSagaItemModItems.UP_JUMP.get()) return 5;
        if (item == LostSagaItemModItems.UP_LUCK.get()) return 5;
        if (item == LostSagaItemModItems.UP_GLOW.get()) return 1;
        if (item == LostSagaItemModItems.UP_ORE.get()) return 1;
        // Pode colocar apenas 1 vez por detector
        if (item == LostSagaItemModItems.UP_MAP.get()) return 1;
        if (item == LostSagaItemModItems.UP_SHRIEK.get()) return 1;
        if (item == LostSagaItemModItems.UP_ENERGY.get()) return 1;
        return 0;
    }

    public static int countUpgrade(ItemStack detector, Item item) {
        return countUpgrade(null, detector, item);
    }

    public static int countUpgrade(Player player, ItemStack detector, Item item) {
        if (!isDetector(detector) || item == null) return 0;
        int count = 0;
        // Only active slots are counted, so upgrades left in locked slots are ignored when a
        // player is given.
        int slots = (player == null ? getUpgradeSlotCount(detector) : getUpgradeSlotCount(player, detector));
        for (int i = 0; i < slots; i++) {
            ItemStack stack = getUpgrade(detector, i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                count++;
            }
        }
        return count;
    }

    public static boolean canAddUpgrade(ItemStack detector, ItemStack upgrade) {
        return canAddUpgrade(null, detector, upgrade);
    }

    public static boolean canAddUpgrade(Player player, ItemStack detector, ItemStack upgrade) {
        if (!isDetector(detector) || upgrade == null || upgrade.isEmpty() || !isUpgradeItem(upgrade)) {
            return false;
        }
        Item item = upgrade.getItem();
        int maxCopies = getUpgradeMaxCopies(item);
        if (maxCopies <= 0) return false;
        // True while the detector holds fewer copies than allowed, e.g. a second glow upgrade is
        // refused because the limit is 1.
        return countUpgrade(player, detector, item) < maxCopies;
    }

    public static boolean canSetUpgradeAtSlot(ItemStack detector, int slot, ItemStack upgrade) {
        return canSetUpgradeAtSlot(null, detector, slot, upgrade);
    }

    /**
     * Checks only the slot range and that the item is a known upgrade; copy limits are compared
     * only in canAddUpgrade.
     */
    public static boolean canSetUpgradeAtSlot(Player player, ItemStack detector, int slot, ItemStack upgrade) {
        if (!isDetector(detector) || slot < 0 || slot >= (player == null ? getUpgradeSlotCount(detector) : getUpgradeSlotCount(player, detector))) {
            return false;
        }
        if (upgrade == null || upgrade.isEmpty()) {
            return false;
        }
        if (!isUpgradeItem(upgrade)) {
            return false;
        }
        int maxCopies = getUpgradeMaxCopies(upgrade.getItem());
        return maxCopies > 0;
    }

    public static boolean hasUpgrade(ItemStack detector, Item item) {
        return hasUpgrade(null, detector, item);
    }

    public static boolean hasUpgrade(Player player, ItemStack detector, Item item) {
        if (!isDetector(detector) || item == null) return false;

        int slots = (player == null ? getUpgradeSlotCount(detector) : getUpgradeSlotCount(player, detector));
        for (int i = 0; i < slots; i++) {
            ItemStack stack = getUpgrade(detector, i);
            if (!stack.isEmpty() && stack.getItem() == item) return true;
        }

        return false;
    }

    /**
     * Reads any of the five slots whether unlocked or not.
     */
    public static ItemStack getUpgrade(ItemStack detector, int slot) {
        if (!isDetector(detector) || slot < 0 || slot >= MAX_UPGRADE_SLOTS) return ItemStack.EMPTY;

        CompoundTag root = copyCustomTag(detector);
        CompoundTag upgrades = root.getCompound(K_UPGRADES);
        // A missing compound or key gives an empty id, so an empty slot returns EMPTY.
        String id = upgrades.getString(K_SLOT + slot);
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;

        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return ItemStack.EMPTY;

        Item item = BuiltInRegistries.ITEM.get(rl);
        // An id that is unknown or not an upgrade gives EMPTY, so stored data can never put a
        // non-upgrade into a slot.
        if (item == null || item == Items.AIR || !isUpgradeItem(item)) return ItemStack.EMPTY;

        // Upgrades são único item por slot -> não há "quantidade" visual.
        // Mantemos o count em 1 para exibição consistente.
        return new ItemStack(item, 1);
    }

    public static void setUpgrade(ItemStack detector, int slot, ItemStack upgrade) {
        if (!isDetector(detector) || slot < 0 || slot >= MAX_UPGRADE_SLOTS) return;

        CompoundTag root = copyCustomTag(detector);
        CompoundTag upgrades = root.getCompound(K_UPGRADES);

        // An empty or non-upgrade stack clears the slot; only the item id is stored, so count and
        // components are not kept.
        if (upgrade == null || upgrade.isEmpty() || !isUpgradeItem(upgrade)) {
            upgrades.remove(K_SLOT + slot);
        } else {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(upgrade.getItem());
            if (id != null) upgrades.putString(K_SLOT + slot, id.toString());
        }

        // The nested compound is put back into the root because getCompound returns a new,
        // detached tag when the key is missing.
        root.put(K_UPGRADES, upgrades);
        setCustomTag(detector, root);
    }

    public static void clearInactiveUpgrades(ItemStack detector) {
        clearInactiveUpgrades(null, detector);
    }

    public static void clearInactiveUpgrades(Player player, ItemStack detector) {
        int active = (player == null ? getUpgradeSlotCount(detector) : getUpgradeSlotCount(player, detector));
        // Clears slots from the active count up to 4; with three unlocked slots, slots 3 and 4 are
        // emptied, and with no player nothing is cleared.
        for (int i = active; i < MAX_UPGRADE_SLOTS; i++) {
            setUpgrade(detector, i, ItemStack.EMPTY);
        }

        // Se o máximo diminuir, a energia excedente é perdida.
        int energy = getEnergyTicks(detector);
        // Energy above the new maximum is cut down: gold with no bonus holding 40000 drops to
        // 30000.
        int max = (player == null ? ABSOLUTE_MAX_ENERGY_TICKS : getMaxEnergyTicks(player, detector));
        if (energy > max) {
            if (player == null) setEnergyTicks(detector, max);
            else setEnergyTicks(player, detector, max);
        }
    }

    /**
     * Returns a copy, so edits take effect only after setCustomTag.
     */
    public static CompoundTag copyCustomTag(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag();
    }

    public static void setCustomTag(ItemStack stack, CompoundTag tag) {
        // Replaces the whole CUSTOM_DATA component, so callers pass the full root tag and not just
        // one key.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
