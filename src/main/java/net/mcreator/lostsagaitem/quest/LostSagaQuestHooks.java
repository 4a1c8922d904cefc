/*
 * Static entry points that other mod code calls when a gameplay action happens. Each one
 * translates the action into "Quest_" or "Set_" keys on LostSagaQuestData and "Daily_" keys on
 * LostSagaDailyQuestData. Most methods return early for a null player or the client side and then
 * report counts, completions or unique ids. The single-argument recorders such as onRollDice,
 * onGearMixed and onDevKTrade skip that check and pass the player straight on. Levels such as XP,
 * relic and fishing are reported through setAtLeast rather than add.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.Set;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LostSagaQuestHooks {

    /**
     * These are matched against the full "namespace:path" registry string of the crafted item, so
     * each entry must include the namespace.
     */
    private static final Set<String> RELIC_HUNTING_UPGRADE_IDS = Set.of(
            "lost_saga_item:up_speed",
            "lost_saga_item:up_jump",
            "lost_saga_item:up_glow",
            "lost_saga_item:up_luck",
            "lost_saga_item:up_ore",
            "lost_saga_item:up_energy",
            "lost_saga_item:up_shriek",
            "lost_saga_item:up_map",
            "lost_saga_item:up_vision"
    );

    /**
     * Every non-empty catch passes 1 to both fishing counters whatever the stack size. The fish
     * bone, clover and rainbow keys pass the stack count instead: a stack of 3 fish bones sends 1
     * to Quest_MoonlightFish and 3 to Quest_FishBone.
     */
    public static void onMoonlightFishingLoot(Player player, ItemStack loot) {
        if (player == null || player.level().isClientSide()) return;
        if (loot == null || loot.isEmpty()) return;

        LostSagaQuestData.add(player, "Quest_MoonlightFish", 1);
        LostSagaDailyQuestData.add(player, "Daily_FishingCaught", 1);

        if (loot.getItem() == LostSagaItemModItems.FISH_BONE.get()) {
            LostSagaQuestData.add(player, "Quest_FishBone", loot.getCount());
        }

        if (loot.getItem() == LostSagaItemModItems.SPACE_WHALE.get()) {
            LostSagaQuestData.complete(player, "Quest_CaughtSuperWhale");
        }

        if (loot.getItem() == LostSagaItemModItems.FOUR_LEAF_CLOVER.get()) {
            LostSagaQuestData.add(player, "Quest_CaughtFourLeafClover", loot.getCount());
        }

        if (loot.getItem() == LostSagaItemModItems.DEV_K_BOT.get()) {
            LostSagaQuestData.complete(player, "Quest_CaughtDevKBot");
        }

        if (loot.getItem() == LostSagaItemModItems.DAZZLING_RAINBOW.get()) {
            LostSagaQuestData.add(player, "Quest_DazzlingRainbow", loot.getCount());
        }
    }

    public static void onFishSold(Player player, int pesoAmount, String rankName) {
        if (player == null || player.level().isClientSide()) return;

        // A peso amount of zero or less skips both peso keys, while the rank checks below still
        // run.
        if (pesoAmount > 0) {
            LostSagaQuestData.add(player, "Quest_SellFishPeso", pesoAmount);
            LostSagaDailyQuestData.add(player, "Daily_EarnPeso", pesoAmount);
        }

        // isAtLeastA trims and upper-cases the rank, but the SSS check only ignores case, so "
        // SSS" counts toward the daily key but not Quest_FishingSSS.
        if (isAtLeastA(rankName)) {
            LostSagaDailyQuestData.add(player, "Daily_FishAPlus", 1);
        }

        if ("SSS".equalsIgnoreCase(rankName)) {
            LostSagaQuestData.complete(player, "Quest_FishingSSS");
        }
    }

    public static void onGearSkillCast(Player player, int slotType) {
        if (player == null || player.level().isClientSide()) return;

        LostSagaDailyQuestData.add(player, "Daily_CastSkill", 1);

        // Slot 1 is armor, 2 is helm and 3 is accessory. Any other value still counts
        // Daily_CastSkill but no per-slot quest.
        if (slotType == 1) {
            LostSagaQuestData.add(player, "Quest_UseArmorSkill", 1);
        } else if (slotType == 2) {
            LostSagaQuestData.add(player, "Quest_UseHelmSkill", 1);
        } else if (slotType == 3) {
            LostSagaQuestData.add(player, "Quest_UseAccSkill", 1);
        }
    }

    /**
     * Same behaviour as onGearSkillCast under another name.
     */
    public static void onSkillCast(Player player, int slotType) {
        onGearSkillCast(player, slotType);
    }

    public static void onRollDice(Player player) {
        LostSagaQuestData.add(player, "Quest_RollDice", 1);
    }

    /**
     * A rank index of -1 never reaches the threshold of 4, so this overload only counts the dig.
     */
    public static void onRelicDig(Player player) {
        onRelicDig(player, -1);
    }

    public static void onRelicDig(Player player, int rankIndex) {
        if (player == null || player.level().isClientSide()) return;

        LostSagaQuestData.add(player, "Quest_RelicDigCount", 1);
        LostSagaDailyQuestData.add(player, "Daily_RelicDig", 1);

        // For example, index 4 or higher also feeds Daily_RelicAPlus, while index 3 counts only
        // the dig.
        if (rankIndex >= 4) {
            LostSagaDailyQuestData.add(player, "Daily_RelicAPlus", 1);
        }
    }

    public static void onGearMixed(Player player) {
        LostSagaQuestData.add(player, "Quest_MixerGear", 1);
        LostSagaDailyQuestData.add(player, "Daily_MixerGear", 1);
    }

    public static void onGearChestOpened(Player player) {
        LostSagaQuestData.add(player, "Quest_OpenGearChest", 1);
        LostSagaDailyQuestData.add(player, "Daily_OpenGearChest", 1);
    }

    public static void onSlotUnlocked(Player player, boolean allSlotsUnlocked) {
        LostSagaQuestData.add(player, "Quest_UnlockSlot", 1);

        // The unlock count is reported on every call. The completion depends only on the caller's
        // flag.
        if (allSlotsUnlocked) {
            LostSagaQuestData.complete(player, "Quest_UnlockAllSlot");
        }
    }

    public static void onSwapSet(Player player) {
        LostSagaQuestData.add(player, "Quest_SwapSet", 1);
    }

    public static void onDevKTrade(Player player) {
        LostSagaQuestData.add(player, "Quest_TradeDevK", 1);
        LostSagaDailyQuestData.add(player, "Daily_TradeDevK", 1);
    }

    public static void onMaidTrade(Player player) {
        LostSagaDailyQuestData.add(player, "Daily_TradeMaid", 1);
    }

    public static void onEvolutionSuccess(Player player, ItemStack gear) {
        if (player == null || player.level().isClientSide()) return;
        if (gear == null || gear.isEmpty()) return;

        // The item's registry id is recorded, not the stack, so evolving the same gear type twice
        // reports the same string.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(gear.getItem());
        if (id != null) {
            LostSagaQuestData.addUnique(player, "Set_EvoGear", id.toString());
        }
    }

    public static void onStatUpgradeSuccess(Player player) {
        // Levels of 0 make the +30 crossing test false, so only the base upgrade counters are
        // reported.
        onStatUpgradeSuccess(player, ItemStack.EMPTY, 0, 0);
    }

    public static void onStatUpgradeSuccess(Player player, ItemStack resultGear, int oldLevel, int newLevel) {
        if (player == null || player.level().isClientSide()) return;

        LostSagaQuestData.add(player, "Quest_UpgradeGear", 1);
        LostSagaDailyQuestData.add(player, "Daily_EnhanceGearAnvil", 1);

        // Only a crossing counts: 29→30 or 25→32 qualifies, while 30→31 does not.
        if (oldLevel < 30 && newLevel >= 30) {
            LostSagaQuestData.add(player, "Quest_EnhancePlus30Times", 1);
        }
    }

    public static void onStatUpgradeFailed(Player player) {
        LostSagaQuestData.add(player, "Quest_FailedStatUpgrade", 1);
    }

    public static void onDwarfPotionDrink(Player player) {
        LostSagaQuestData.complete(player, "Quest_DrinkDwarfPotion");
    }

    public static void onCraftedItem(Player player, ItemStack stack) {
        if (player == null || player.level().isClientSide()) return;
        if (stack == null || stack.isEmpty()) return;

        // LostSagaQuestInventoryScanner also completes the anvil, evolution table and mixer quests
        // when the item is merely held. The metal detector quest is completed only here.
        if (stack.getItem() == LostSagaItemModItems.DIMENSIONAL_ANVIL.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftDimensionalAnvil");
        }

        if (stack.getItem() == LostSagaItemModItems.EVOLUTION_TABLE.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftEvolutionTable");
        }

        if (stack.getItem() == LostSagaItemModItems.GEAR_MIXER_BLOCK.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftMixerBlock");
        }

        if (stack.getItem() == LostSagaItemModItems.METAL_DETECTOR.get()) {
            LostSagaQuestData.complete(player, "Quest_CraftMetalDetector");
        }

        ResourceLocation craftedId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (craftedId != null) {
            String craftedKey = craftedId.toString();

            if (RELIC_HUNTING_UPGRADE_IDS.contains(craftedKey)) {
                LostSagaQuestData.addUnique(player, "Set_CraftRelicUpgrade", craftedKey);
            }
        }

        if (stack.getItem() == LostSagaItemModItems.LUNAR_BAIT.get()) {
            // Math.max keeps the reported amount at 1 or more, so a result stack with count 0
            // still passes 1.
            LostSagaDailyQuestData.add(player, "Daily_CraftLunarBait", Math.max(1, stack.getCount()));
        }

        if (stack.getItem() == Items.CAKE) {
            LostSagaDailyQuestData.add(player, "Daily_CraftCake", Math.max(1, stack.getCount()));
        }

        if (stack.getItem() == Items.COMPASS) {
            LostSagaDailyQuestData.add(player, "Daily_CraftCompass", Math.max(1, stack.getCount()));
        }
    }

    public static void onSkillKill(Player player, LivingEntity killed) {
        if (player == null || player.level().isClientSide()) return;
        if (killed == null) return;

        // Slimes and magma cubes are excluded from skill-kill credit.
        if (isIgnoredSkillKillTarget(killed)) return;

        LostSagaQuestData.add(player, "Quest_KillWithSkill", 1);
        LostSagaDailyQuestData.add(player, "Daily_KillWithSkill", 1);
    }

    public static void checkXpLevel30(Player player) {
        if (player == null || player.level().isClientSide()) return;

        // The current XP level is reported to the daily key on every call. This runs at login and
        // every 40 ticks from the event handler.
        LostSagaDailyQuestData.setAtLeast(player, "Daily_XpLevel", player.experienceLevel);

        if (player.experienceLevel >= 30) {
            LostSagaQuestData.complete(player, "Quest_RaisedXpLevel30");
        }
    }

    /**
     * The rank is trimmed and upper-cased, then must equal A, A+, S, SS or SSS exactly. For
     * example, " a+ " becomes "A+" and passes, while "B" and "A-" fail.
     */
    private static boolean isAtLeastA(String rankName) {
        if (rankName == null) return false;

        String r = rankName.trim().toUpperCase();

        return r.equals("A")
                || r.equals("S")
                || r.equals("SS")
                || r.equals("SSS")
                || r.equals("A+");
    }

    /**
     * The event handler feeds this with RelicLevelSystem.getLevel at login and every 40 ticks, and
     * does the same for the fishing level below.
     */
    public static void syncRelicLevel(Player player, int level) {
        if (player == null || player.level().isClientSide()) return;
        LostSagaQuestData.setAtLeast(player, "Quest_RelicLevel", level);
    }

    public static void syncFishingLevel(Player player, int level) {
        if (player == null || player.level().isClientSide()) return;
        LostSagaQuestData.setAtLeast(player, "Quest_FishingLevel", level);
    }

    private static boolean isIgnoredSkillKillTarget(LivingEntity entity) {
        ResourceLocation idLocation = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // An unregistered type gives "", which matches neither id, so such a kill is not ignored.
        String id = idLocation != null ? idLocation.toString() : "";

        return id.equals("minecraft:slime") || id.equals("minecraft:magma_cube");
    }
}
