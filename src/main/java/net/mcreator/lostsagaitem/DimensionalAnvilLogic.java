/*
 * Runs an enhancement station for gear: slot 0 holds the gear, slot 1 an optional enhancement
 * card, and slot 2 receives the result. The gear's level is an int "GearLevel" in its custom data,
 * capped at 30. An attempt costs either one card, or one XP level plus shards from the block
 * entity's persistent "StoredShards" bank. The label getters use the same helpers (getRates,
 * getShardNeeded, getFailLevel) as onButtonClicked, so the shown odds and costs match what the
 * server rolls. Each attempt moves the gear into slot 2, and that slot must be emptied (or
 * "Repeat" used) before the next try.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DimensionalAnvilLogic {

    /**
     * Only the three card items count; any other item or an empty slot gives 0, which callers
     * treat as "no card".
     */
    public static int getCardValue(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        else if (stack.getItem() == LostSagaItemModItems.ENHANCE_CARD_50.get()) return 50;
        else if (stack.getItem() == LostSagaItemModItems.ENHANCE_CARD_75.get()) return 75;
        else if (stack.getItem() == LostSagaItemModItems.ENHANCE_CARD_100.get()) return 100;
        return 0;
    }

    // Percentages for {upgrade, stay, downgrade}
    public static int[] getRates(int level, int cardVal) {
        // Each card rate has no downgrade and sums to 100, so the roll in onButtonClicked always
        // lands in the up or stay band.
        if (cardVal == 50) return new int[]{50, 50, 0};
        else if (cardVal == 75) return new int[]{75, 25, 0};
        else if (cardVal == 100) return new int[]{100, 0, 0};
        // Without a card, level 25 and above trade 20 points of upgrade chance for downgrade
        // chance.
        if (level >= 25) return new int[]{40, 20, 40};
        return new int[]{60, 20, 20};
    }

    public static int getFailLevel(int level) {
        // Levels 25 to 29 never fall below 25 (27 fails to 25, 25 stays 25); other levels drop
        // one, floored at 0.
        if (level >= 25 && level <= 29) return 25;
        return Math.max(0, level - 1);
    }

    public static int getShardNeeded(int level) {
        // Below 25 the cost grows by 10 per level (level 3 costs 45, level 24 costs 255), then
        // drops to a flat 250.
        if (level >= 25) return 250;
        return 15 + (level * 10);
    }

    private static int getGearLevel(ItemStack gear) {
        // Gear without custom data, or without the key, reads as level 0.
        return gear.has(DataComponents.CUSTOM_DATA)
                ? gear.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
    }

    public static int getStoredShards(Player player) {
        // Only the server can read the block entity, so the client shows the value synced through
        // menu.storedShardsSync instead.
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            if (!menu.world.isClientSide()) {
                BlockEntity be = menu.world.getBlockEntity(new BlockPos(menu.x, menu.y, menu.z));
                return be != null ? be.getPersistentData().getInt("StoredShards") : 0;
            } else {
                return menu.storedShardsSync.get();
            }
        }
        return 0;
    }

    public static String getErrorText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            ItemStack slot2 = menu.getSlot(2).getItem();

            // No message when there is nothing to enhance or slot 2 still holds an unclaimed
            // result, because the button would do nothing then.
            if (gear.isEmpty() || !slot2.isEmpty()) return "";

            int lvl = getGearLevel(gear);
            if (lvl >= 30) return "";

            int cardVal = getCardValue(slot1);
            if (cardVal > 0) return "";

            int xpCost = 1;
            int sh = getShardNeeded(lvl);
            int currentBank = getStoredShards(player);

            // Creative mode waives the XP check but not the shard check, matching onButtonClicked.
            boolean noXp = !player.getAbilities().instabuild && player.experienceLevel < xpCost;
            boolean noShard = currentBank < sh;

            if (noXp && noShard) return "Need " + sh + " Dimen   Need " + xpCost + " XP!";
            if (noShard) return "Need " + sh + " Dimen";
            if (noXp) return "Need " + xpCost + " XP!";
        }
        return "";
    }

    public static String getBankText(Player player) {
        // Strings starting with § carry Minecraft colour codes.
        return "§bStored: " + getStoredShards(player);
    }

    public static String getDimenNeedText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            if (!gear.isEmpty()) {
                if (getGearLevel(gear) >= 30) return "";
                // A card replaces the shard cost entirely.
                if (getCardValue(slot1) > 0) return "§dCost: 1 Card";
                return "§bDimen: " + getShardNeeded(getGearLevel(gear));
            }
        }
        return "§bDimen: 0";
    }

    public static String getXpNeedText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            if (!gear.isEmpty()) {
                if (getGearLevel(gear) >= 30) return "";
                if (getCardValue(slot1) > 0) return "§aXP LVL: 0";
                return "§aXP LVL: 1";
            }
        }
        return "§aXP LVL: 0";
    }

    public static String getUpRateText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            if (!gear.isEmpty()) {
                int lvl = getGearLevel(gear);
                // Example: level 10 with no card gives "+11 = 60%".
                return lvl >= 30 ? "§c§lMAX LEVEL" : "§a+" + (lvl + 1) + " = " + getRates(lvl, getCardValue(slot1))[0] + "%";
            }
        }
        return "";
    }

    public static String getStayRateText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            if (!gear.isEmpty()) {
                int lvl = getGearLevel(gear);
                int cardVal = getCardValue(slot1);
                // A 100 card has 0% stay, so that line is hidden rather than shown as 0%.
                return (lvl >= 30 || cardVal == 100) ? "" : "§e+" + lvl + " = " + getRates(lvl, cardVal)[1] + "%";
            }
        }
        return "";
    }

    public static String getDownRateText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            ItemStack gear = menu.getSlot(0).getItem();
            ItemStack slot1 = menu.getSlot(1).getItem();
            if (!gear.isEmpty() && getGearLevel(gear) < 30) {
                int failRate = getRates(getGearLevel(gear), getCardValue(slot1))[2];
                // Shows the level the gear would fall to, e.g. level 27 with no card gives "+25 =
                // 40%"; any card hides the line.
                return failRate == 0 ? "" : "§c+" + getFailLevel(getGearLevel(gear)) + " = " + failRate + "%";
            }
        }
        return "";
    }

    public static String getButtonText(Player player) {
        if (player.containerMenu instanceof DimensionalAnvilGUIMenu menu) {
            // These conditions match the repeat branch in onButtonClicked.
            if (menu.getSlot(0).getItem().isEmpty() && !menu.getSlot(2).getItem().isEmpty()) {
                return "Repeat";
            }
        }
        return "Enchant";
    }

    public static void onButtonClicked(Player player) {
        if (!(player.containerMenu instanceof DimensionalAnvilGUIMenu menu)) return;
        // The roll and the slot changes happen only on the server.
        if (menu.world.isClientSide()) return;

        Slot s0 = menu.getSlot(0);
        Slot s1 = menu.getSlot(1);
        Slot s2 = menu.getSlot(2);
        ItemStack gear = s0.getItem();
        ItemStack item1 = s1.getItem();
        ItemStack res = s2.getItem();

        // "Repeat": move the result back into the gear slot
        if (gear.isEmpty() && !res.isEmpty()) {
            // The result is copied before slot 2 is cleared, so the two slots never share one
            // stack.
            s0.set(res.copy());
            s2.set(ItemStack.EMPTY);
            playSound(player, "minecraft:block.smithing_table.use", 1.0f);
            return;
        }

        // Refusing while slot 2 is occupied keeps an unclaimed result from being overwritten.
        if (gear.isEmpty() || !res.isEmpty()) return;

        int lvl = getGearLevel(gear);
        if (lvl >= 30) return;

        int cardVal = getCardValue(item1);
        boolean useCard = cardVal > 0;

        BlockEntity be = menu.world.getBlockEntity(new BlockPos(menu.x, menu.y, menu.z));
        // Without the block entity there is no shard bank to charge.
        if (be == null) return;

        int xpCost = 1;
        int sh = getShardNeeded(lvl);
        int currentBank = be.getPersistentData().getInt("StoredShards");

        // Card attempts skip the XP and shard checks entirely.
        if (!useCard) {
            if (!player.getAbilities().instabuild && player.experienceLevel < xpCost) return;
            if (currentBank < sh) return;
        }

        int[] r = getRates(lvl, cardVal);
        // The roll is 0 to 99, split into bands [0,up) for up, [up,up+stay) for stay and the rest
        // for down; e.g. level 26 with no card (40/20/40): a roll of 45 keeps 26, and a roll of 75
        // drops to 25.
        int roll = new Random().nextInt(100);
        int next;
        String soundEffect;
        float soundPitch;

        if (roll < r[0]) {
            next = lvl + 1;
            soundEffect = "minecraft:entity.player.levelup";
            soundPitch = 1.0f;
        } else if (roll < r[0] + r[1]) {
            next = lvl;
            soundEffect = "minecraft:block.iron_trapdoor.close";
            soundPitch = 1.2f;
        } else {
            next = getFailLevel(lvl);
            soundEffect = "minecraft:entity.item.break";
            soundPitch = 0.8f;
        }

        if (useCard) {
            // Creative players keep the card.
            if (!player.getAbilities().instabuild) item1.shrink(1);
        } else {
            if (!player.getAbilities().instabuild) player.giveExperienceLevels(-xpCost);
            // The shard bank is charged even in creative, since only the XP loss checks
            // instabuild.
            be.getPersistentData().putInt("StoredShards", currentBank - sh);
            be.setChanged();
        }

        ItemStack nGear = gear.copy();
        // copyTag returns a separate tag, so the edits take effect only when written back with set
        // below.
        CompoundTag tag = nGear.has(DataComponents.CUSTOM_DATA)
                ? nGear.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
        tag.putInt("GearLevel", next);
        // PlusLevel is kept equal to GearLevel.
        tag.putInt("PlusLevel", next);
        nGear.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The name is synced before the stack goes into slot 2.
        GearDynamicNameHandler.syncGearName(nGear);
        s2.set(nGear);
        s0.set(ItemStack.EMPTY);

        // A "stay" result fires neither quest hook.
        if (next > lvl) {
            LostSagaQuestHooks.onStatUpgradeSuccess(player, nGear, lvl, next);
        } else if (next < lvl) {
            LostSagaQuestHooks.onStatUpgradeFailed(player);
        }

        playSound(player, soundEffect, soundPitch);
    }

    private static void playSound(Player player, String soundName, float pitch) {
        // A null player argument means the sound is broadcast to everyone nearby, the clicking
        // player included; the sound is looked up by its id string.
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                BuiltInRegistries.SOUND_EVENT.get(
                        ResourceLocation.parse(soundName)),
                SoundSource.PLAYERS, 1.0f, pitch);
    }
}
