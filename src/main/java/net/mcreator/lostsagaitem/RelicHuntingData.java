/*
 * Keeps a player's relic-hunting state in the player's persistent NBT compound. This covers the
 * current target (position, dimension, expiry), the search cooldown, the detector equip flag and
 * re-equip lock, a distance penalty, progress toward a special target, hold and signal timing, an
 * in-progress dig, and a current and a pending dig result. Every accessor reads or writes that one
 * shared compound through tag(), so a missing key reads as zero, false or an empty string. Target,
 * dig and pending-result keys are written and cleared as groups. movePendingResultToCurrent copies
 * the pending group into the current-result keys and then clears the pending group.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * All members are static and the class holds no state of its own, only the key names used inside
 * the player's compound.
 */
public class RelicHuntingData {
    /**
     * Every key carries the same prefix; renaming a string means values already saved under the
     * old name are no longer read.
     */
    public static final String K_HAS_TARGET = "LSRelic_HasTarget";
    public static final String K_TARGET_X = "LSRelic_TargetX";
    public static final String K_TARGET_Y = "LSRelic_TargetY";
    public static final String K_TARGET_Z = "LSRelic_TargetZ";
    public static final String K_TARGET_DIM = "LSRelic_TargetDim";
    public static final String K_EXPIRE_TICK = "LSRelic_ExpireTick";
    public static final String K_SPECIAL_TARGET = "LSRelic_SpecialTarget";
    public static final String K_NEXT_SEARCH_TICK = "LSRelic_NextSearchTick";
    public static final String K_SPECIAL_DIG_COUNT = "LSRelic_SpecialDigCount";
    public static final String K_SPECIAL_DIG_THRESHOLD = "LSRelic_SpecialDigThreshold";
    public static final String K_DISTANCE_PENALTY = "LSRelic_DistancePenalty";
    public static final String K_DETECTOR_EQUIPPED = "LSRelic_DetectorEquipped";
    public static final String K_DETECTOR_REEQUIP_LOCK_UNTIL = "LSRelic_DetectorReequipLockUntil";
    public static final String K_DIGGING = "LSRelic_Digging";
    public static final String K_DIG_X = "LSRelic_DigX";
    public static final String K_DIG_Y = "LSRelic_DigY";
    public static final String K_DIG_Z = "LSRelic_DigZ";
    public static final String K_DIG_PROGRESS = "LSRelic_DigProgress";
    public static final String K_DIG_MAX = "LSRelic_DigMax";
    public static final String K_HOLD = "LSRelic_Hold";
    public static final String K_LAST_HOLD_TICK = "LSRelic_LastHoldTick";
    public static final String K_LAST_SIGNAL_TICK = "LSRelic_LastSignalTick";
    public static final String K_RESULT_ITEM = "LSRelic_ResultItem";
    public static final String K_RESULT_COUNT = "LSRelic_ResultCount";
    public static final String K_RESULT_RANK = "LSRelic_ResultRank";
    public static final String K_RESULT_PESO = "LSRelic_ResultPeso";
    public static final String K_RESULT_STACK = "LSRelic_ResultStack";
    public static final String K_PENDING_RESULT = "LSRelic_PendingResult";
    public static final String K_PENDING_RESULT_ITEM = "LSRelic_PendingResultItem";
    public static final String K_PENDING_RESULT_COUNT = "LSRelic_PendingResultCount";
    public static final String K_PENDING_RESULT_RANK = "LSRelic_PendingResultRank";
    public static final String K_PENDING_RESULT_PESO = "LSRelic_PendingResultPeso";
    public static final String K_PENDING_RESULT_STACK = "LSRelic_PendingResultStack";

    public static CompoundTag tag(Player player) {
        return player.getPersistentData();
    }

    /**
     * Only the flag is checked here; getTarget itself cannot tell a missing target from one at
     * 0,0,0.
     */
    public static boolean hasTarget(Player player) {
        return tag(player).getBoolean(K_HAS_TARGET);
    }

    /**
     * Absent coordinates read as 0, so callers should check hasTarget first.
     */
    public static BlockPos getTarget(Player player) {
        CompoundTag tag = tag(player);
        return new BlockPos(tag.getInt(K_TARGET_X), tag.getInt(K_TARGET_Y), tag.getInt(K_TARGET_Z));
    }

    public static void setTarget(Player player, BlockPos pos, String dim, long expireTick) {
        setTarget(player, pos, dim, expireTick, false);
    }

    /**
     * Overwrites any earlier target; a null dimension is stored as an empty string, which
     * isTargetDimension treats as matching every dimension.
     */
    public static void setTarget(Player player, BlockPos pos, String dim, long expireTick, boolean special) {
        CompoundTag tag = tag(player);

        tag.putBoolean(K_HAS_TARGET, true);
        tag.putInt(K_TARGET_X, pos.getX());
        tag.putInt(K_TARGET_Y, pos.getY());
        tag.putInt(K_TARGET_Z, pos.getZ());
        tag.putString(K_TARGET_DIM, dim == null ? "" : dim);
        tag.putLong(K_EXPIRE_TICK, expireTick);
        tag.putBoolean(K_SPECIAL_TARGET, special);

        // Removing the search cooldown makes getNextSearchTick return 0 until a new one is set, so
        // a cooldown scheduled before this target is dropped.
        tag.remove(K_NEXT_SEARCH_TICK);
    }

    /**
     * The search cooldown key is left alone here, so a cooldown set around clearing the target
     * survives it.
     */
    public static void clearTarget(Player player) {
        CompoundTag tag = tag(player);

        tag.remove(K_HAS_TARGET);
        tag.remove(K_TARGET_X);
        tag.remove(K_TARGET_Y);
        tag.remove(K_TARGET_Z);
        tag.remove(K_TARGET_DIM);
        tag.remove(K_EXPIRE_TICK);
        tag.remove(K_SPECIAL_TARGET);
    }

    public static boolean isSpecialTarget(Player player) {
        return tag(player).getBoolean(K_SPECIAL_TARGET);
    }

    /**
     * An empty stored dimension matches anything, e.g. stored "" with dim "x" gives true; this
     * also holds when no target is set.
     */
    public static boolean isTargetDimension(Player player, String dim) {
        String stored = tag(player).getString(K_TARGET_DIM);
        return stored.isEmpty() || stored.equals(dim);
    }

    public static long getExpireTick(Player player) {
        return tag(player).getLong(K_EXPIRE_TICK);
    }

    public static void setNextSearchTick(Player player, long tick) {
        tag(player).putLong(K_NEXT_SEARCH_TICK, tick);
    }

    public static long getNextSearchTick(Player player) {
        return tag(player).getLong(K_NEXT_SEARCH_TICK);
    }

    public static boolean wasDetectorEquipped(Player player) {
        return tag(player).getBoolean(K_DETECTOR_EQUIPPED);
    }

    public static void setDetectorEquipped(Player player, boolean equipped) {
        tag(player).putBoolean(K_DETECTOR_EQUIPPED, equipped);
    }

    /**
     * A tick of zero or below removes the lock instead of storing it, so the getter's floor of 0
     * stands for "no lock".
     */
    public static void setDetectorReequipLockUntil(Player player, long tick) {
        if (tick <= 0L) {
            tag(player).remove(K_DETECTOR_REEQUIP_LOCK_UNTIL);
        } else {
            tag(player).putLong(K_DETECTOR_REEQUIP_LOCK_UNTIL, tick);
        }
    }

    public static long getDetectorReequipLockUntil(Player player) {
        return Math.max(0L, tag(player).getLong(K_DETECTOR_REEQUIP_LOCK_UNTIL));
    }

    /**
     * The check has a side effect: once the lock has run out it is deleted, e.g. until 200 and
     * tick 200 returns false and removes the key.
     */
    public static boolean isDetectorReequipLocked(Player player, long tick) {
        long until = getDetectorReequipLockUntil(player);
        if (until <= tick) {
            tag(player).remove(K_DETECTOR_REEQUIP_LOCK_UNTIL);
            return false;
        }
        return true;
    }

    /**
     * Clamped to 0..300 on read, so an out-of-range stored value never leaks out.
     */
    public static int getDistancePenalty(Player player) {
        return Math.max(0, Math.min(300, tag(player).getInt(K_DISTANCE_PENALTY)));
    }

    /**
     * Adds 10 per call up to the cap of 300, e.g. 295 becomes 300, not 305; thirty calls from zero
     * reach the cap.
     */
    public static int increaseDistancePenalty(Player player) {
        int next = Math.max(0, Math.min(300, getDistancePenalty(player) + 10));

        tag(player).putInt(K_DISTANCE_PENALTY, next);
        return next;
    }

    public static int getSpecialDigCount(Player player) {
        return Math.max(0, tag(player).getInt(K_SPECIAL_DIG_COUNT));
    }

    public static int getSpecialDigThreshold(Player player) {
        return Math.max(0, tag(player).getInt(K_SPECIAL_DIG_THRESHOLD));
    }

    /**
     * Keeps a threshold in the range 5..10. A missing value (read as 0) or any value outside that
     * range, such as the 3 written on the medal path, is replaced with 5 + nextInt(6), which is 5
     * to 10. A null random always gives 5.
     */
    public static int ensureSpecialDigThreshold(Player player, RandomSource random) {
        CompoundTag tag = tag(player);
        int threshold = Math.max(0, tag.getInt(K_SPECIAL_DIG_THRESHOLD));

        if (threshold < 5 || threshold > 10) {
            threshold = 5 + (random == null ? 0 : random.nextInt(6));
            tag.putInt(K_SPECIAL_DIG_THRESHOLD, threshold);
        }

        return threshold;
    }

    /**
     * With medal_diamond the limit is a fixed 3 and the stored threshold is not touched; otherwise
     * the count is compared with the ensured threshold, which may roll and store a new one.
     */
    public static boolean shouldNextTargetBeSpecial(Player player, RandomSource random) {
        if (MedalUtil.hasId(player, "medal_diamond")) {
            return getSpecialDigCount(player) >= 3;
        }

        return getSpecialDigCount(player) >= ensureSpecialDigThreshold(player, random);
    }

    /**
     * With medal_diamond, a special dig resets the count and a normal dig adds one; the threshold
     * is set to 3 in both cases. Without it, a special dig clears progress and rolls a fresh
     * threshold, and a normal dig adds one toward the current threshold. For example, with
     * threshold 7 and count 6, a normal dig makes 7 and shouldNextTargetBeSpecial turns true.
     */
    public static void markDigCompleted(Player player, boolean special, RandomSource random) {
        CompoundTag tag = tag(player);

        if (MedalUtil.hasId(player, "medal_diamond")) {
            if (special) {
                tag.putInt(K_SPECIAL_DIG_COUNT, 0);
            } else {
                tag.putInt(K_SPECIAL_DIG_COUNT, getSpecialDigCount(player) + 1);
            }

            tag.putInt(K_SPECIAL_DIG_THRESHOLD, 3);
        } else if (special) {
            resetSpecialProgress(player);
            ensureSpecialDigThreshold(player, random);
        } else {
            // Ensuring first fixes a threshold for this cycle before the count grows.
            ensureSpecialDigThreshold(player, random);
            tag.putInt(K_SPECIAL_DIG_COUNT, getSpecialDigCount(player) + 1);
        }
    }

    /**
     * Removing the threshold makes the next ensureSpecialDigThreshold call roll a new one.
     */
    public static void resetSpecialProgress(Player player) {
        CompoundTag tag = tag(player);
        tag.putInt(K_SPECIAL_DIG_COUNT, 0);
        tag.remove(K_SPECIAL_DIG_THRESHOLD);
    }

    /**
     * Releasing the hold leaves the last hold tick in place; only the flag changes.
     */
    public static void setHold(Player player, boolean hold, long tick) {
        CompoundTag tag = tag(player);
        tag.putBoolean(K_HOLD, hold);

        if (hold) {
            tag.putLong(K_LAST_HOLD_TICK, tick);
        }
    }

    /**
     * A hold counts only while it has been refreshed within 20 ticks, e.g. last hold at 100 is
     * still held at 120 but not at 121, so callers must keep calling setHold.
     */
    public static boolean isHolding(Player player, long tick) {
        CompoundTag tag = tag(player);
        return tag.getBoolean(K_HOLD) && tick - tag.getLong(K_LAST_HOLD_TICK) <= 20L;
    }

    /**
     * Checks and records in one step: a true result stores the tick and starts the cooldown. A
     * stored 0 counts as never signalled. With cooldown 40 and last 100, tick 139 returns false,
     * and 140 returns true and stores 140.
     */
    public static boolean canSignal(Player player, long tick, long cooldownTicks) {
        CompoundTag tag = tag(player);
        long last = tag.getLong(K_LAST_SIGNAL_TICK);

        if (last > 0L && tick - last < cooldownTicks) {
            return false;
        }

        tag.putLong(K_LAST_SIGNAL_TICK, tick);
        return true;
    }

    /**
     * Starting a dig always resets progress to 0; the maximum is stored as at least 1, and
     * getDigMax applies the same floor on read.
     */
    public static void startDig(Player player, BlockPos pos, int maxTicks) {
        CompoundTag tag = tag(player);

        tag.putBoolean(K_DIGGING, true);
        tag.putInt(K_DIG_X, pos.getX());
        tag.putInt(K_DIG_Y, pos.getY());
        tag.putInt(K_DIG_Z, pos.getZ());
        tag.putInt(K_DIG_PROGRESS, 0);
        tag.putInt(K_DIG_MAX, Math.max(1, maxTicks));
    }

    public static void stopDig(Player player) {
        CompoundTag tag = tag(player);

        tag.remove(K_DIGGING);
        tag.remove(K_DIG_X);
        tag.remove(K_DIG_Y);
        tag.remove(K_DIG_Z);
        tag.remove(K_DIG_PROGRESS);
        tag.remove(K_DIG_MAX);
    }

    public static boolean isDigging(Player player) {
        return tag(player).getBoolean(K_DIGGING);
    }

    public static BlockPos getDigPos(Player player) {
        CompoundTag tag = tag(player);
        return new BlockPos(tag.getInt(K_DIG_X), tag.getInt(K_DIG_Y), tag.getInt(K_DIG_Z));
    }

    public static int getDigProgress(Player player) {
        return Math.max(0, tag(player).getInt(K_DIG_PROGRESS));
    }

    public static int getDigMax(Player player) {
        return Math.max(1, tag(player).getInt(K_DIG_MAX));
    }

    /**
     * Progress is floored at 0 but not capped at getDigMax, so the caller compares the returned
     * value with the maximum.
     */
    public static int addDigProgress(Player player, int amount) {
        CompoundTag tag = tag(player);
        int next = Math.max(0, tag.getInt(K_DIG_PROGRESS) + amount);

        tag.putInt(K_DIG_PROGRESS, next);
        return next;
    }

    /**
     * Saves the full stack, components included, through the player's registry access, plus the
     * item id and count as a fallback. A null or empty stack writes air with count 0 and drops the
     * saved stack. The rank is stored as given; peso is floored at 0.
     */
    public static void setResult(Player player, ItemStack stack, int rankIndex, int peso) {
        CompoundTag tag = tag(player);

        if (stack != null && !stack.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            tag.putString(K_RESULT_ITEM, id == null ? "minecraft:air" : id.toString());
            tag.putInt(K_RESULT_COUNT, stack.getCount());
            tag.put(K_RESULT_STACK, stack.saveOptional(player.registryAccess()));
        } else {
            tag.putString(K_RESULT_ITEM, "minecraft:air");
            tag.putInt(K_RESULT_COUNT, 0);
            tag.remove(K_RESULT_STACK);
        }

        tag.putInt(K_RESULT_RANK, rankIndex);
        tag.putInt(K_RESULT_PESO, Math.max(0, peso));
    }

    /**
     * Prefers the full saved stack. If it is absent or parses as empty, the stack is rebuilt from
     * the stored id and count, with a count of at least 1.
     */
    public static ItemStack getResultStack(Player player) {
        CompoundTag tag = tag(player);

        if (tag.contains(K_RESULT_STACK)) {
            ItemStack parsed = ItemStack.parseOptional(player.registryAccess(), tag.getCompound(K_RESULT_STACK));

            if (!parsed.isEmpty()) {
                return parsed;
            }
        }

        // Fall back to the stored item id and count when no full stack could be read
        String idString = tag.getString(K_RESULT_ITEM);
        if (idString == null || idString.isEmpty() || idString.equals("minecraft:air")) {
            return ItemStack.EMPTY;
        }

        ResourceLocation id = ResourceLocation.tryParse(idString);
        if (id == null) {
            return ItemStack.EMPTY;
        }

        // An unknown id resolves to the registry's default item, air, which the next check turns
        // into an empty stack.
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(item, Math.max(1, tag.getInt(K_RESULT_COUNT)));
    }

    public static int getResultRank(Player player) {
        return tag(player).getInt(K_RESULT_RANK);
    }

    public static int getResultPeso(Player player) {
        return Math.max(0, tag(player).getInt(K_RESULT_PESO));
    }

    /**
     * Mirrors setResult into the pending keys; the pending flag is set even for an empty stack.
     */
    public static void setPendingResult(Player player, ItemStack stack, int rankIndex, int peso) {
        CompoundTag tag = tag(player);
        tag.putBoolean(K_PENDING_RESULT, true);

        if (stack != null && !stack.isEmpty()) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            tag.putString(K_PENDING_RESULT_ITEM, id == null ? "minecraft:air" : id.toString());
            tag.putInt(K_PENDING_RESULT_COUNT, stack.getCount());
            tag.put(K_PENDING_RESULT_STACK, stack.saveOptional(player.registryAccess()));
        } else {
            tag.putString(K_PENDING_RESULT_ITEM, "minecraft:air");
            tag.putInt(K_PENDING_RESULT_COUNT, 0);
            tag.remove(K_PENDING_RESULT_STACK);
        }

        tag.putInt(K_PENDING_RESULT_RANK, rankIndex);
        tag.putInt(K_PENDING_RESULT_PESO, Math.max(0, peso));
    }

    public static boolean hasPendingResult(Player player) {
        return tag(player).getBoolean(K_PENDING_RESULT);
    }

    /**
     * Does nothing without the pending flag, so calling it twice cannot overwrite the current
     * result with cleared values.
     */
    public static void movePendingResultToCurrent(Player player) {
        CompoundTag tag = tag(player);

        if (!hasPendingResult(player)) {
            return;
        }

        tag.putString(K_RESULT_ITEM, tag.getString(K_PENDING_RESULT_ITEM));
        tag.putInt(K_RESULT_COUNT, tag.getInt(K_PENDING_RESULT_COUNT));

        if (tag.contains(K_PENDING_RESULT_STACK)) {
            // The saved stack is copied so the current-result entry is its own tag before the
            // pending keys are removed.
            tag.put(K_RESULT_STACK, tag.getCompound(K_PENDING_RESULT_STACK).copy());
        } else {
            // Removing any older current stack makes getResultStack fall back to the moved id and
            // count instead of returning a stale item.
            tag.remove(K_RESULT_STACK);
        }

        tag.putInt(K_RESULT_RANK, tag.getInt(K_PENDING_RESULT_RANK));
        tag.putInt(K_RESULT_PESO, Math.max(0, tag.getInt(K_PENDING_RESULT_PESO)));

        clearPendingResult(player);
    }

    /**
     * Clears the flag and every pending field together, so hasPendingResult turns false and no
     * half-written pending result remains.
     */
    public static void clearPendingResult(Player player) {
        CompoundTag tag = tag(player);
        tag.remove(K_PENDING_RESULT);
        tag.remove(K_PENDING_RESULT_ITEM);
        tag.remove(K_PENDING_RESULT_COUNT);
        tag.remove(K_PENDING_RESULT_RANK);
        tag.remove(K_PENDING_RESULT_PESO);
        tag.remove(K_PENDING_RESULT_STACK);
    }
}
