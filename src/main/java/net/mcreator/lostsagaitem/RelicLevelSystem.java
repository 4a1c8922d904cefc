/*
 * Keeps a per-player Relic Hunting level from 1 to 100 and its XP in the player's persistent data,
 * works out perks from that level, and turns dig results into XP. xpForDig scores a dig, and
 * addRelicXp adds the score, climbing levels against xpNeededForLevel and calling onLevelUp for
 * each level gained. onLevelUp announces the level, reports slot and energy unlocks, and hands out
 * one mystery gift per qualifying level, recorded in a reward-flag string. getUnlockedSlots and
 * getEnergyBonusPercent read the level through getLevel, which also stores 1 when the saved level
 * is missing or not positive.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class RelicLevelSystem {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 100;

    public static final String KEY_LEVEL = "LSRelic_Level";
    public static final String KEY_XP = "LSRelic_XP";
    public static final String KEY_REWARD_FLAGS = "LSRelic_LevelRewardFlags";

    private RelicLevelSystem() {}

    public static int getLevel(Player player) {
        if (player == null) return MIN_LEVEL;

        // getInt yields 0 for an absent key, so a new player lands in the branch below, which
        // writes 1 back.
        int level = player.getPersistentData().getInt(KEY_LEVEL);
        if (level <= 0) {
            level = MIN_LEVEL;
            player.getPersistentData().putInt(KEY_LEVEL, level);
        }

        // The clamp only affects the returned value; a stored level above 100 is not rewritten
        // here.
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    public static int getXp(Player player) {
        if (player == null) return 0;
        return Math.max(0, player.getPersistentData().getInt(KEY_XP));
    }

    public static int xpNeededForLevel(int level) {
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // Linear cost: level 1 needs 100 XP to advance, level 2 needs 135, level 10 needs 415 and
        // level 99 needs 3530.
        return 100 + ((level - 1) * 35);
    }

    public static int getUnlockedSlots(Player player) {
        int level = getLevel(player);

        // These thresholds must match unlockedSlotsForLevel and the unlock levels announced in
        // onLevelUp.
        if (level >= 30) return 5;
        if (level >= 20) return 4;
        if (level >= 10) return 3;
        if (level >= 5) return 2;
        if (level >= 3) return 1;
        return 0;
    }

    public static int getEnergyBonusPercent(Player player) {
        int level = getLevel(player);
        int bonus = 0;

        // Bonuses add up, so level 40 gets 150 and any level from 55 on gets the full 250.
        if (level >= 15) bonus += 50;
        if (level >= 25) bonus += 50;
        if (level >= 35) bonus += 50;
        if (level >= 45) bonus += 50;
        if (level >= 55) bonus += 50;

        return bonus;
    }

    public static int xpForDig(ServerPlayer player, ItemStack detector, BlockPos digPos, RelicHuntingLoot.Result result, boolean specialDig) {
        if (player == null || result == null || result.stack() == null || result.stack().isEmpty()) return 0;
        // Troll results earn nothing.
        if (RelicHuntingLoot.isTroll(result.stack())) return 0;

        int distanceBonus = 0;
        if (digPos != null) {
            double dx = digPos.getX() + 0.5D - player.getX();
            double dz = digPos.getZ() + 0.5D - player.getZ();
            // Horizontal distance from the block centre to the player, one point per 12 blocks
            // after rounding, capped at 40; 60 blocks away gives 5.
            distanceBonus = Math.min(40, (int) Math.round(Math.sqrt(dx * dx + dz * dz) / 12.0D));
        }

        int rankBonus = Math.max(0, result.rankIndex()) * 6;
        int pesoBonus = Math.min(45, Math.max(0, result.peso()) / 8);
        // Example: distance bonus 1, rank 2, peso 100 gives 22 + 1 + 12 + 12 = 47; a special dig
        // with a diamond detector doubles twice, to 188.
        int xp = 22 + distanceBonus + rankBonus + pesoBonus;

        if (specialDig) xp *= 2;
        if (RelicDetectorData.isDiamondDetector(detector)) xp *= 2;

        return Math.max(1, xp);
    }

    public static void addRelicXp(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) return;

        int level = getLevel(player);
        // At the cap, further XP is thrown away and the stored values are pinned to 100 and 0.
        if (level >= MAX_LEVEL) {
            player.getPersistentData().putInt(KEY_LEVEL, MAX_LEVEL);
            player.getPersistentData().putInt(KEY_XP, 0);
            return;
        }

        int xp = getXp(player) + amount;
        boolean leveled = false;

        // One call can pass several levels, carrying leftover XP. Example: level 1, 0 XP, amount
        // 250: 250 − 100 gives level 2 with 150, 150 − 135 gives level 3 with 15.
        while (level < MAX_LEVEL) {
            int need = xpNeededForLevel(level);
            if (xp < need) break;
            xp -= need;
            level++;
            leveled = true;
            // The new level is passed in because the stored level is only written after the loop.
            onLevelUp(player, level);
        }

        // Reaching 100 drops any remaining XP.
        if (level >= MAX_LEVEL) {
            xp = 0;
        }

        player.getPersistentData().putInt(KEY_LEVEL, level);
        player.getPersistentData().putInt(KEY_XP, Math.max(0, xp));

        if (leveled) {
            // Played once per call however many levels were gained; a null player argument
            // excludes no one from hearing it.
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.75F, 1.25F);
        }
    }

    private static void onLevelUp(ServerPlayer player, int newLevel) {
        Component levelMessage = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(net.minecraft.ChatFormatting.YELLOW))
                .append(Component.literal(" reached Relic Hunting ").withStyle(net.minecraft.ChatFormatting.WHITE))
                .append(Component.literal("Level " + String.format("%02d", newLevel) + "!").withStyle(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.BOLD));

        if (player.getServer() != null) {
            // Broadcast to every online player; the else branch sends only to this player when no
            // server is reachable.
            player.getServer().getPlayerList().broadcastSystemMessage(levelMessage, false);
        } else {
            player.sendSystemMessage(levelMessage);
        }

        // The message shows the total slots at that level, so level 10 prints "+3", not "+1".
        if (newLevel == 3 || newLevel == 5 || newLevel == 10 || newLevel == 20 || newLevel == 30) {
            player.displayClientMessage(Component.literal("Relic Hunting Slot +" + unlockedSlotsForLevel(newLevel) + " unlocked").withStyle(net.minecraft.ChatFormatting.GREEN), false);
        }

        if (newLevel == 15 || newLevel == 25 || newLevel == 35 || newLevel == 45 || newLevel == 55) {
            player.displayClientMessage(Component.literal("Relic Hunting Energy +50% unlocked").withStyle(net.minecraft.ChatFormatting.BLUE), false);
        }

        // Levels 60, 65, … 100 each give a gift, nine levels in all.
        if (newLevel >= 60 && newLevel <= MAX_LEVEL && newLevel % 5 == 0) {
            giveMysteryGift(player, newLevel);
        }
    }

    /**
     * Works from the level value instead of player data, since the stored level is not yet updated
     * while onLevelUp runs.
     */
    private static int unlockedSlotsForLevel(int level) {
        if (level >= 30) return 5;
        if (level >= 20) return 4;
        if (level >= 10) return 3;
        if (level >= 5) return 2;
        if (level >= 3) return 1;
        return 0;
    }

    private static void giveMysteryGift(ServerPlayer player, int level) {
        String flag = "LV" + level + "_MYSTERY";
        String flags = player.getPersistentData().getString(KEY_REWARD_FLAGS);

        // Each flag is stored wrapped in semicolons, so the contains check grants a level's gift
        // at most once.
        if (flags.contains(";" + flag + ";")) return;

        ItemStack reward = new ItemStack(LostSagaItemModItems.MYSTERY_GIFT.get());

        // If the inventory cannot take the gift, it is dropped into the world instead.
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }

        player.displayClientMessage(Component.literal("Relic Hunting Level Reward: MysteryGift").withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), false);
        // The flag is appended only after the gift is given; the string grows like
        // ";LV60_MYSTERY;;LV65_MYSTERY;".
        player.getPersistentData().putString(KEY_REWARD_FLAGS, flags + ";" + flag + ";");
    }
}
