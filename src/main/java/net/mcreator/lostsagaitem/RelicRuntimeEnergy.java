/*
 * Buffers the energy of non-power detectors in the player's persistent data, so hunting code can
 * read and change it each tick without rewriting the item. get loads the buffer from the detector
 * when it is unloaded or was loaded for another item type, clamps it to the current maximum and
 * returns it. drain, add and autoRefillFromStoredRedstone change the buffer, and saveToDetector
 * writes it back onto the item. Power detectors report their maximum and are never drained or
 * refilled. The buffer is keyed by the item type's string form, not the stack, so detectors of the
 * same type share it until syncFromDetector or clear resets it.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Relic Hunting runtime energy helper.
 *
 * Keeps the current detector energy in a temporary player-data buffer, which
 * saveToDetector writes back onto the detector item and clear removes.
 */
public final class RelicRuntimeEnergy {
    /**
     * K_ACTIVE marks the buffer as loaded; K_ITEM names the item type it was loaded for.
     */
    private static final String K_ACTIVE = "LSRelic_RuntimeEnergyActive";
    private static final String K_ITEM = "LSRelic_RuntimeEnergyItem";
    private static final String K_ENERGY = "LSRelic_RuntimeEnergy";
    private static final String K_MAX = "LSRelic_RuntimeEnergyMax";

    private RelicRuntimeEnergy() {
    }

    public static int get(Player player, ItemStack detector) {
        if (player == null || !RelicDetectorData.isDetector(detector)) return 0;

        if (RelicDetectorData.isPowerDetector(detector)) {
            return RelicDetectorData.getMaxEnergyTicks(player, detector);
        }

        CompoundTag data = player.getPersistentData();
        int max = Math.max(1, RelicDetectorData.getMaxEnergyTicks(player, detector));
        // Switching to another detector type reloads the buffer; switching to another stack of the
        // same type does not.
        String itemKey = detector.getItem().toString();

        // A reload overwrites the buffer from the item, so unsaved changes for the previous type
        // are lost unless saveToDetector ran first.
        if (!data.getBoolean(K_ACTIVE) || !itemKey.equals(data.getString(K_ITEM))) {
            int fromItem = RelicDetectorData.getEnergyTicks(detector);
            data.putBoolean(K_ACTIVE, true);
            data.putString(K_ITEM, itemKey);
            data.putInt(K_MAX, max);
            data.putInt(K_ENERGY, Math.max(0, Math.min(max, fromItem)));
        }

        // When getMaxEnergyTicks returns a different value than the one stored, energy is clamped
        // to it; a max falling from 30000 to 20000 cuts 25000 to 20000.
        if (data.getInt(K_MAX) != max) {
            int oldEnergy = Math.max(0, data.getInt(K_ENERGY));
            data.putInt(K_MAX, max);
            data.putInt(K_ENERGY, Math.max(0, Math.min(max, oldEnergy)));
        }

        // Repairs an out-of-range stored value, writing only when it changed.
        int energy = Math.max(0, Math.min(max, data.getInt(K_ENERGY)));
        if (energy != data.getInt(K_ENERGY)) {
            data.putInt(K_ENERGY, energy);
        }

        return energy;
    }

    public static int getMax(Player player, ItemStack detector) {
        // 20000 is the fallback for a null player or a non-detector.
        if (player == null || !RelicDetectorData.isDetector(detector)) return 20000;

        if (RelicDetectorData.isPowerDetector(detector)) {
            return RelicDetectorData.getMaxEnergyTicks(player, detector);
        }

        get(player, detector);
        // The get call above loads or re-clamps the buffer, so the K_MAX read here is current.
        return Math.max(1, player.getPersistentData().getInt(K_MAX));
    }

    public static boolean hasEnergy(Player player, ItemStack detector) {
        // Power detectors count as charged without touching the buffer.
        return RelicDetectorData.isPowerDetector(detector) || get(player, detector) > 0;
    }

    public static int drain(Player player, ItemStack detector, int amount) {
        if (player == null || !RelicDetectorData.isDetector(detector) || amount <= 0 || RelicDetectorData.isPowerDetector(detector)) {
            return 0;
        }

        int before = get(player, detector);
        // Returns the amount actually removed: before 50, amount 80 leaves 0 and returns 50.
        int after = Math.max(0, before - amount);
        player.getPersistentData().putInt(K_ENERGY, after);
        // Runs after every drain, so stored redstone is spent as soon as a full charge fits, which
        // may also save to the item.
        autoRefillFromStoredRedstone(player, detector);
        return before - after;
    }

    public static int add(Player player, ItemStack detector, int amount) {
        if (player == null || !RelicDetectorData.isDetector(detector) || amount <= 0 || RelicDetectorData.isPowerDetector(detector)) {
            return 0;
        }

        int before = get(player, detector);
        int max = getMax(player, detector);
        // Returns the amount actually added: before 19900, max 20000 and amount 500 return 100.
        int after = Math.max(0, Math.min(max, before + amount));
        player.getPersistentData().putInt(K_ENERGY, after);
        return after - before;
    }

    public static void saveToDetector(Player player, ItemStack detector) {
        if (player == null || !RelicDetectorData.isDetector(detector)) return;

        if (RelicDetectorData.isPowerDetector(detector)) {
            // A power detector's item is always written with its maximum.
            RelicDetectorData.setEnergyTicks(player, detector, RelicDetectorData.getMaxEnergyTicks(player, detector));
            return;
        }

        RelicDetectorData.setEnergyTicks(player, detector, get(player, detector));
    }

    /**
     * Spends stored redstone units to refill energy, one full charge per unit.
     * Returns the number of units used.
     */
    public static int autoRefillFromStoredRedstone(Player player, ItemStack detector) {
        if (player == null || !RelicDetectorData.isDetector(detector) || RelicDetectorData.isPowerDetector(detector)) return 0;

        int used = 0;
        // At least 1, so each unit adds some energy.
        int chargeTicks = Math.max(1, RelicDetectorData.getRedstoneChargeTicks(player, detector));

        int stored = RelicDetectorData.getStoredRedstone(detector);
        while (stored > 0) {
            int energy = get(player, detector);
            int max = getMax(player, detector);
            int deficit = max - energy;

            // Only consume redstone when a whole charge fits.
            if (deficit < chargeTicks) break;

            // A unit is spent only when a full charge fits. Example: max 20000, energy 5000,
            // charge 6000, stored 3 goes to 11000, then 17000, then stops at deficit 3000, using 2
            // and leaving 1.
            int after = Math.min(max, energy + chargeTicks);
            player.getPersistentData().putInt(K_ENERGY, after);
            stored--;
            used++;
        }

        if (used > 0) {
            // The item changes only when units were used, and saveToDetector also writes the
            // buffered energy onto it.
            RelicDetectorData.setStoredRedstone(detector, stored);
            saveToDetector(player, detector);
        }

        return used;
    }

    public static void ensure(Player player, ItemStack detector) {
        // Calling get only for its side effect loads the buffer before later reads.
        if (player != null && RelicDetectorData.isDetector(detector)) {
            get(player, detector);
        }
    }

    public static void syncFromDetector(Player player, ItemStack detector) {
        if (player == null || !RelicDetectorData.isDetector(detector)) return;

        CompoundTag data = player.getPersistentData();
        int max = Math.max(1, RelicDetectorData.getMaxEnergyTicks(player, detector));
        // Unlike get, this always overwrites the buffer from the item, discarding unsaved changes.
        int energy = RelicDetectorData.isPowerDetector(detector)
                ? max
                : Math.max(0, Math.min(max, RelicDetectorData.getEnergyTicks(detector)));

        data.putBoolean(K_ACTIVE, true);
        data.putString(K_ITEM, detector.getItem().toString());
        data.putInt(K_MAX, max);
        data.putInt(K_ENERGY, energy);
    }

    public static void clear(Player player) {
        if (player == null) return;
        CompoundTag data = player.getPersistentData();
        // After clear, the next get reloads from the item.
        data.remove(K_ACTIVE);
        data.remove(K_ITEM);
        data.remove(K_ENERGY);
        data.remove(K_MAX);
    }
}
