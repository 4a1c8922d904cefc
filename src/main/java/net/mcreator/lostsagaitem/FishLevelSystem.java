/*
 * Tracks a player's fishing level (1 to 100) and carried XP as integers in the player's persistent
 * NBT data. addFishingXp turns a caught stack into XP, doubled by a Moonlight upgrade, then spends
 * that XP level by level. It calls onLevelUp for each level gained, which broadcasts the level,
 * shows slot messages and hands out one-time mystery box rewards tracked in a flag string. Lure
 * and luck levels are read through MoonlightUpgradeData, and roman formats numbers as Roman
 * numerals.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.item.LostSagaFishItem;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

public class FishLevelSystem {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 100;

    public static final String KEY_LEVEL = "LsFish_Level";
    public static final String KEY_XP = "LsFish_XP";
    public static final String KEY_REWARD_FLAGS = "LsFish_RewardFlags";

    public static int getLevel(Player player) {
        // A missing key reads as 0, so a new player is stored at level 1 here. Stored values above
        // 100 are clamped in the result but left unchanged in the data.
        int level = player.getPersistentData().getInt(KEY_LEVEL);
        if (level <= 0) {
            level = MIN_LEVEL;
            player.getPersistentData().putInt(KEY_LEVEL, level);
        }
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    public static int getXp(Player player) {
        return Math.max(0, player.getPersistentData().getInt(KEY_XP));
    }

    public static int xpNeededForLevel(int level) {
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // The cost rises by 35 per level: level 1 needs 100, level 10 needs 415 and level 99 needs
        // 3530.
        return 100 + ((level - MIN_LEVEL) * 35);
    }

    public static int getUnlockedExtraSlots(Player player) {
        // One extra slot per 10 levels: level 25 gives 2 and level 100 gives 10.
        return Math.max(0, Math.min(10, getLevel(player) / 10));
    }

    public static int getLureLevel(Player player) {
        return MoonlightUpgradeData.getLureLevel(player);
    }

    public static int getLuckOfSeaLevel(Player player) {
        return MoonlightUpgradeData.getLuckSeaLevel(player);
    }

    public static void addFishingXp(ServerPlayer player, ItemStack caught) {
        if (player == null || caught == null || caught.isEmpty()) return;
        int amount = xpForCatch(caught);
        // Double EXP doubles the per-catch amount, e.g. a rare fish gives 70 instead of 35.
        if (MoonlightUpgradeData.hasDoubleExp(player)) {
            amount *= 2;
        }
        addFishingXp(player, amount);
    }

    public static void addFishingXp(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) return;

        int level = getLevel(player);
        // At the cap, XP is cleared and nothing accrues.
        if (level >= MAX_LEVEL) {
            player.getPersistentData().putInt(KEY_LEVEL, MAX_LEVEL);
            player.getPersistentData().putInt(KEY_XP, 0);
            return;
        }

        int xp = getXp(player) + amount;
        boolean leveled = false;

        // Leftover XP carries across levels. From level 1 with 0 XP, gaining 250 spends 100 (level
        // 2, 150 left), then 135 (level 3, 15 left), and 15 is stored.
        while (level < MAX_LEVEL) {
            int need = xpNeededForLevel(level);
            if (xp < need) break;
            xp -= need;
            level++;
            leveled = true;
            onLevelUp(player, level);
        }

        // XP left over on reaching 100 is discarded, so the stored value stays 0 at the cap.
        if (level >= MAX_LEVEL) {
            xp = 0;
        }

        player.getPersistentData().putInt(KEY_LEVEL, level);
        player.getPersistentData().putInt(KEY_XP, Math.max(0, xp));

        if (leveled) {
            // The sound plays once per call, even when several levels were gained.
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.75F, 1.35F);
        }
    }

    private static int xpForCatch(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;

        // The fish bone check runs first, so it gives 4 whatever its item class.
        if (stack.is(LostSagaItemModItems.FISH_BONE.get())) {
            return 4;
        }

        if (stack.getItem() instanceof LostSagaFishItem fish) {
            // Unique outranks rarity, and any item that is not a LostSagaFishItem gets the flat 25
            // below.
            if (fish.isUnique()) return 70;
            Rarity rarity = fish.getItemRarity();
            if (rarity == Rarity.EPIC) return 55;
            if (rarity == Rarity.RARE) return 35;
            if (rarity == Rarity.UNCOMMON) return 20;
            return 12;
        }

        return 25;
    }

    private static void onLevelUp(ServerPlayer player, int newLevel) {
        Component levelMessage = Component.literal("")
                .append(Component.literal(player.getName().getString()).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(" reached Fishing ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal("Level " + String.format("%02d", newLevel) + "!").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));

        // With a server, the message goes to every online player; otherwise it goes only to this
        // player.
        if (player.getServer() != null) {
            player.getServer().getPlayerList().broadcastSystemMessage(levelMessage, false);
        } else {
            player.sendSystemMessage(levelMessage);
        }

        // Each multiple of 10 matches one step of getUnlockedExtraSlots.
        if (newLevel >= 10 && newLevel <= MAX_LEVEL && newLevel % 10 == 0) {
            player.displayClientMessage(Component.literal("Fishing Slot +1 unlocked").withStyle(ChatFormatting.GREEN), true);
        }

        if (newLevel == 5 || newLevel == 10 || newLevel == 20 || newLevel == 30 || newLevel == 40) {
            int slots = MoonlightUpgradeData.getUnlockedSlotCountForLevel(newLevel);
            player.displayClientMessage(Component.literal("Moonlight Upgrade Slot " + slots + " unlocked").withStyle(ChatFormatting.BLUE), false);
        }

        // From level 50, every fifth level (50, 55, up to 100) offers a mystery box, eleven in
        // total.
        if (newLevel >= 50 && newLevel <= MAX_LEVEL && newLevel % 5 == 0) {
            giveMysteryBox(player, newLevel);
        }
    }

    private static void giveMysteryBox(ServerPlayer player, int level) {
        String flag = "LV" + level + "_MYSTERY";
        String flags = player.getPersistentData().getString(KEY_REWARD_FLAGS);

        // Each flag is wrapped in semicolons, e.g. ";LV50_MYSTERY;;LV55_MYSTERY;", so the contains
        // check matches a whole flag and each level's box is given at most once.
        if (flags.contains(";" + flag + ";")) {
            return;
        }

        // Registry ids are tried in this order, and the first registered one is used.
        Item item = findFirstExistingItem("mystery_gift", "mystery_box", "gear_chest", "medal_chest");
        if (item != Items.AIR) {
            ItemStack reward = new ItemStack(item);
            if (!player.addItem(reward)) {
                player.drop(reward, false);
            }
            player.displayClientMessage(Component.literal("Fishing Level Reward: MysteryGift").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        } else {
            player.displayClientMessage(Component.literal("Fishing Level Reward: MysteryGift item not found in registry.").withStyle(ChatFormatting.RED), false);
        }

        // The flag is recorded even when no item was found, so that level is not retried.
        player.getPersistentData().putString(KEY_REWARD_FLAGS, flags + ";" + flag + ";");
    }

    private static Item findFirstExistingItem(String... paths) {
        for (String path : paths) {
            // ITEM.get on an unknown id returns the default AIR entry, which this check skips.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lost_saga_item", path));
            if (item != null && item != Items.AIR) return item;
        }
        return Items.AIR;
    }

    public static String roman(int value) {
        // Values outside 1 to 3999 come back as plain decimal digits.
        if (value <= 0) return String.valueOf(value);
        if (value > 3999) return String.valueOf(value);
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder result = new StringBuilder();
        // Uses greedy subtraction from the largest value: 14 takes X, then IV, giving XIV.
        for (int i = 0; i < values.length; i++) {
            while (value >= values[i]) {
                result.append(numerals[i]);
                value -= values[i];
            }
        }
        return result.toString();
    }
}
