/*
 * Builds a fixed, read-only catalogue of quest definitions once, when the class initialises, and
 * serves it through all() and byId(). Each entry carries an id, display text, a progress key, a
 * numeric target, a frame tier, an icon, up to three rewards, an optional prerequisite quest id
 * and an XP-level amount. The factory that builds an entry sets its progress type: counter() gives
 * COUNTER and unique() gives UNIQUE_SET. Icons and rewards are stored as suppliers, so stack()
 * does the item-registry lookup only when a supplier is called, and an unknown id becomes a
 * barrier stack.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Static-only holder: nothing here is instance state, and every public entry point reads the
 * single QUESTS list.
 */
public class LostSagaQuestDefinitions {
	/**
	 * Filled by build() during static initialisation, so the registry lookups inside the suppliers
	 * have not run yet; only the suppliers exist at this point.
	 */
	private static final List<LostSagaQuestDef> QUESTS = build();

	/**
	 * Returns the same unmodifiable list on every call. Entries come in the order build() adds
	 * them, so any display or iteration order comes from that method's sequence.
	 */
	public static List<LostSagaQuestDef> all() {
		return QUESTS;
	}

	/**
	 * Linear scan that returns the first entry whose id equals the argument. A null id matches
	 * nothing, because every id added in build() is a non-null literal and equals(null) is false,
	 * so the result is empty. If two entries ever shared an id, the one added earlier would win.
	 */
	public static Optional<LostSagaQuestDef> byId(String id) {
		return QUESTS.stream().filter(q -> q.id().equals(id)).findFirst();
	}

	@SuppressWarnings("all")
	private static List<LostSagaQuestDef> build() {
		// Each requiredClaimQuestId passed below names an entry added earlier in this list, or is
		// null when the entry has no prerequisite. For example, fisher_master_50 names
		// try_moonlight_fishingrod, and legend_fisherman_100 names fisher_master_50.
		List<LostSagaQuestDef> q = new ArrayList<>();
		// Positional arguments are id, title, description, progress key, target, frame, icon id,
		// prerequisite id, XP levels, then the reward suppliers. Swapping the two adjacent String
		// ids (icon and prerequisite) would still compile, so the order needs care.
		q.add(counter("try_moonlight_fishingrod", "Try Moonlight Fishing Rod", "Fishing with Moonlight fishing rod.", "Quest_MoonlightFish", 1, LostSagaQuestFrame.TASK, "lost_saga_item:moonlight_fishing_rod", null, 0, reward("lost_saga_item:medal_fishing", 1)));
		// Shares key Quest_MoonlightFish with its neighbours. The three tiers differ in target (1,
		// 50, 100) and frame (TASK, GOAL, CHALLENGE).
		q.add(counter("fisher_master_50", "Fisher Master", "Catch 50 items using Moonlight Fishing Rod.", "Quest_MoonlightFish", 50, LostSagaQuestFrame.GOAL, "lost_saga_item:moonlight_fishing_rod", "try_moonlight_fishingrod", 0, reward("lost_saga_item:medal_slot", 1)));
		q.add(counter("legend_fisherman_100", "Legend Fisherman", "Catch 100 items using Moonlight Fishing Rod.", "Quest_MoonlightFish", 100, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:moonlight_fishing_rod", "fisher_master_50", 0, reward("lost_saga_item:gear_chest_30", 1), reward("lost_saga_item:medal_777", 1)));

		q.add(counter("craft_metal_detector", "Craft a Metal Detector", "Craft a Metal Detector.", "Quest_CraftMetalDetector", 1, LostSagaQuestFrame.TASK, "lost_saga_item:metal_detector", null, 0, reward("lost_saga_item:gear_ticket", 1)));

		// Uses the same item id for the icon and the reward, and grants 30 XP levels, unlike the
		// two later tiers of this chain, which pass 0.
		q.add(counter("fishing_level_10", "Fishing Level 10", "Reach Fishing Level 10.", "Quest_FishingLevel", 10, LostSagaQuestFrame.TASK, "lost_saga_item:medal_fish_10", null, 30, reward("lost_saga_item:medal_fish_10", 1)));
		q.add(counter("fishing_level_30", "Fishing Level 30", "Reach Fishing Level 30.", "Quest_FishingLevel", 30, LostSagaQuestFrame.GOAL, "lost_saga_item:medal_fish_30", "fishing_level_10", 0, reward("lost_saga_item:medal_fish_30", 1), reward("lost_saga_item:gear_chest_30", 1)));
		q.add(counter("fishing_level_50", "Fishing Level 50", "Reach Fishing Level 50.", "Quest_FishingLevel", 50, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:medal_fish_50", "fishing_level_30", 0, reward("lost_saga_item:medal_fish_50", 1), reward("lost_saga_item:gear_ticket", 1)));
		q.add(counter("try_your_unluck_100", "Try your unluck", "Caught a Fish Bone.", "Quest_FishBone", 100, LostSagaQuestFrame.TASK, "lost_saga_item:fish_bone", null, 0, reward("lost_saga_item:medal_money", 1)));
		q.add(counter("dazzling_rainbow_4", "Dazzling Rainbow", "Catch 4 Dazzling Rainbow items from fishing.", "Quest_DazzlingRainbow", 4, LostSagaQuestFrame.GOAL, "lost_saga_item:dazzling_rainbow", "try_your_unluck_100", 0, reward("lost_saga_item:medal_rainbow", 1)));
		q.add(counter("sell_fish_peso_100", "Sell Fish for Peso", "Sell fish and try to get 100 Peso.", "Quest_SellFishPeso", 100, LostSagaQuestFrame.TASK, "lost_saga_item:fish_bread", null, 0, reward("lost_saga_item:medal_slot", 1)));
		q.add(counter("try_your_lucky_clover_7", "Try your lucky", "Caught Four Leaf Clover from fishing.", "Quest_CaughtFourLeafClover", 7, LostSagaQuestFrame.GOAL, "lost_saga_item:four_leaf_clover", "sell_fish_peso_100", 0, reward("lost_saga_item:medal_clover", 1)));
		q.add(counter("get_sss_fishing", "GET SSS !!!", "Get Fish Sell SSS one time.", "Quest_FishingSSS", 1, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:gold_fish", "try_your_lucky_clover_7", 0, reward("lost_saga_item:medal_777", 1)));

		// The swap chain shares key Quest_SwapSet with targets 1, 50 and 100. Each tier names the
		// one before it as its prerequisite.
		q.add(counter("swap_set_1", "Swap Set", "Swap your set.", "Quest_SwapSet", 1, LostSagaQuestFrame.TASK, "minecraft:ender_pearl", null, 0, reward("lost_saga_item:gear_chest", 1)));
		q.add(counter("swap_set_50", "Swap Set", "Swap your set 50 times.", "Quest_SwapSet", 50, LostSagaQuestFrame.GOAL, "minecraft:ender_eye", "swap_set_1", 0, reward("lost_saga_item:gear_chest_15", 1)));
		q.add(counter("swap_master_100", "Swap Master", "Swap your set 100 times.", "Quest_SwapSet", 100, LostSagaQuestFrame.CHALLENGE, "minecraft:ender_eye", "swap_set_50", 0, reward("lost_saga_item:gear_chest_25", 1)));
		// Two rewards with different counts: 150 shards and 5 bottles. Each reward count is passed
		// unchanged to stack() when the supplier runs.
		q.add(counter("craft_dimensional_anvil", "Craft Dimensional Anvil", "Craft Dimensional Anvil.", "Quest_CraftDimensionalAnvil", 1, LostSagaQuestFrame.TASK, "lost_saga_item:dimensional_anvil", null, 0, reward("lost_saga_item:dimensional_shard", 150), reward("minecraft:experience_bottle", 5)));
		q.add(counter("upgrade_your_gear_10", "Upgrade your gear", "Upgrade your gear 10 times.", "Quest_UpgradeGear", 10, LostSagaQuestFrame.GOAL, "lost_saga_item:dimensional_anvil", "craft_dimensional_anvil", 0, reward("lost_saga_item:enhance_card_75", 3)));
		// Reuses key Quest_CollectGear30 with target 1, the same key and target as collect_gear_30
		// further down, but in a different prerequisite chain. It lists three rewards, the most
		// that trimRewards keeps.
		q.add(counter("upgrade_your_gear_30", "Upgrade your gear to +30", "Upgrade your gear to +30.", "Quest_CollectGear30", 1, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:enhance_card_100", "upgrade_your_gear_10", 0, reward("lost_saga_item:enhance_card_100", 3), reward("lost_saga_item:medal_chest", 1), reward("lost_saga_item:dimensional_shard", 300)));
		// A CHALLENGE entry with no prerequisite, so a chain does not have to start with a TASK.
		q.add(counter("enhance_plus30_ten_times", "Enhance Gear +30", "Enhance gear to +30 ten times.", "Quest_EnhancePlus30Times", 10, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:medal_enhance", null, 0, reward("lost_saga_item:medal_enhance", 1), reward("lost_saga_item:gear_ticket", 1)));
		q.add(counter("craft_evolution_table", "Craft Evolution Table", "Craft Evolution Table.", "Quest_CraftEvolutionTable", 1, LostSagaQuestFrame.TASK, "lost_saga_item:evolution_table", null, 0, reward("lost_saga_item:soul_stone", 5)));
		// Built with unique(), so its type is UNIQUE_SET. Its key shares the Set_ prefix used by
		// every unique() entry. evo_all_gear on the next line uses the same key Set_EvoGear with
		// target 32 instead of 10.
		q.add(unique("evo_gear_10", "Evo Gear", "Evolve 10 different gear types.", "Set_EvoGear", 10, LostSagaQuestFrame.GOAL, "lost_saga_item:evolution_table", "craft_evolution_table", 30, reward("lost_saga_item:soul_stone", 10)));
		q.add(unique("evo_all_gear", "EVO ALL GEAR", "Evolve all supported gear types.", "Set_EvoGear", 32, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:evolution_table", "evo_gear_10", 0, reward("lost_saga_item:devk_gift_5", 3)));
		q.add(counter("craft_mixer_block", "Craft Mixer Block", "Craft Mixer Block.", "Quest_CraftMixerBlock", 1, LostSagaQuestFrame.TASK, "lost_saga_item:gear_mixer_block", null, 0, reward("lost_saga_item:gear_chest", 1)));
		q.add(counter("try_mixer_gear_1", "Try Mixer Gear", "Try Mixer Gear one time.", "Quest_MixerGear", 1, LostSagaQuestFrame.GOAL, "lost_saga_item:gear_mixer_block", "craft_mixer_block", 0, reward("lost_saga_item:gear_chest_15", 1)));
		q.add(counter("try_mixer_gear_10", "Try Mixer Gear", "Try Mixer Gear 10 times.", "Quest_MixerGear", 10, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:gear_mixer_block", "try_mixer_gear_1", 0, reward("lost_saga_item:soul_stone", 10)));

		// Peso tiers share key Quest_GetPeso and rise tenfold in target: 100, 1000, 10000.
		q.add(counter("get_peso_100", "Get Peso", "Get Peso.", "Quest_GetPeso", 100, LostSagaQuestFrame.TASK, "lost_saga_item:peso", null, 0, reward("lost_saga_item:medal_slot", 1)));
		q.add(counter("get_peso_1000", "Get Peso", "Get total 1000 Peso.", "Quest_GetPeso", 1000, LostSagaQuestFrame.GOAL, "lost_saga_item:peso", "get_peso_100", 0, reward("lost_saga_item:summon_thunderbird_boss", 1)));
		q.add(counter("get_peso_10000", "Get Peso", "Get total 10000 Peso.", "Quest_GetPeso", 10000, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:peso", "get_peso_1000", 0, reward("lost_saga_item:medal_chest", 10)));

		// The shard chain is the only one where all three tiers grant XP levels, rising from 15 to
		// 50 to 300.
		q.add(counter("get_dimensional_shard_100", "Get Dimensional Shard", "Get 100 new Dimensional Shards.", "Quest_DimensionalShard", 100, LostSagaQuestFrame.TASK, "lost_saga_item:dimensional_shard", null, 15, reward("lost_saga_item:devk_gift_1", 1)));
		q.add(counter("get_dimensional_shard_1000", "Get Dimensional Shard Part 2", "Get total 1000 new Dimensional Shards.", "Quest_DimensionalShard", 1000, LostSagaQuestFrame.GOAL, "lost_saga_item:dimensional_shard", "get_dimensional_shard_100", 50, reward("lost_saga_item:devk_gift_3", 1)));
		q.add(counter("get_dimensional_shard_10000", "Get Dimensional Shard Part 3", "Get total 10000 new Dimensional Shards.", "Quest_DimensionalShard", 10000, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:dimensional_shard", "get_dimensional_shard_1000", 300, reward("lost_saga_item:devk_gift_5", 1)));

		// Each gear-collection tier uses its own key (CollectGear15, 25, 30) with target 1,
		// instead of one shared key with rising targets.
		q.add(counter("collect_gear_15", "Collect Gear +15", "Collect a gear with +15 stat.", "Quest_CollectGear15", 1, LostSagaQuestFrame.TASK, "lost_saga_item:enhance_card_50", null, 0, reward("lost_saga_item:dimensional_shard", 150)));
		q.add(counter("collect_gear_25", "Collect Gear +25", "Collect a gear with +25 stat.", "Quest_CollectGear25", 1, LostSagaQuestFrame.GOAL, "lost_saga_item:enhance_card_75", "collect_gear_15", 0, reward("lost_saga_item:peso", 150)));
		q.add(counter("collect_gear_30", "Collect Gear +30", "Collect a gear with +30 stat.", "Quest_CollectGear30", 1, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:enhance_card_100", "collect_gear_25", 0, reward("lost_saga_item:devk_gift_4", 3)));

		q.add(counter("open_gear_chest_1", "Open Gear Chest", "Open Gear Chest one time.", "Quest_OpenGearChest", 1, LostSagaQuestFrame.TASK, "lost_saga_item:gear_chest", null, 0, reward("lost_saga_item:gear_slot", 1)));
		q.add(counter("open_gear_chest_10", "Open Gear Chest", "Open Gear Chest 10 times.", "Quest_OpenGearChest", 10, LostSagaQuestFrame.GOAL, "lost_saga_item:gear_chest_15", "open_gear_chest_1", 0, reward("lost_saga_item:devk_gift_3", 3)));
		// Three rewards, exactly the cap in trimRewards. A fourth reward added here would be
		// dropped silently.
		q.add(counter("open_gear_chest_100", "Open Gear Chest", "Open Gear Chest 100 times.", "Quest_OpenGearChest", 100, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:gear_chest_30", "open_gear_chest_10", 0, reward("lost_saga_item:enhance_card_100", 3), reward("lost_saga_item:devk_gift_4", 1), reward("lost_saga_item:soul_stone", 5)));

		q.add(counter("unlock_gear_slot_1", "Unlock Gear Slot", "Unlock 1 gear slot.", "Quest_UnlockSlot", 1, LostSagaQuestFrame.TASK, "lost_saga_item:gear_slot", null, 0, reward("lost_saga_item:gear_chest", 1)));
		q.add(counter("unlock_gear_slot_5", "Unlock Gear Slot", "Unlock 5 gear slots.", "Quest_UnlockSlot", 5, LostSagaQuestFrame.GOAL, "lost_saga_item:gear_slot", "unlock_gear_slot_1", 0, reward("lost_saga_item:gear_chest_15", 1)));
		q.add(counter("unlock_gear_slot_9", "Unlock Gear Slot", "Unlock 9 gear slots.", "Quest_UnlockSlot", 9, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:gear_slot", "unlock_gear_slot_5", 0, reward("lost_saga_item:gear_chest_25", 1)));

		// Play-day tiers share key Quest_PlayDay and the clock icon, with targets 10, 50 and 100.
		q.add(counter("play_game_10_day", "Play Game", "Play Game for 10 Minecraft days.", "Quest_PlayDay", 10, LostSagaQuestFrame.TASK, "minecraft:clock", null, 0, reward("lost_saga_item:dimensional_shard", 100)));
		q.add(counter("play_game_50_day", "Play Game", "Play Game for 50 Minecraft days.", "Quest_PlayDay", 50, LostSagaQuestFrame.GOAL, "minecraft:clock", "play_game_10_day", 0, reward("lost_saga_item:devk_gift_3", 1)));
		q.add(counter("play_game_100_day", "Play Game", "Play Game for 100 Minecraft days.", "Quest_PlayDay", 100, LostSagaQuestFrame.CHALLENGE, "minecraft:clock", "play_game_50_day", 0, reward("lost_saga_item:medal_100", 1)));
		q.add(counter("relic_level_10", "Relic Hunting Level 10", "Reach Relic Hunting Level 10.", "Quest_RelicLevel", 10, LostSagaQuestFrame.TASK, "lost_saga_item:medal_relic_10", null, 30, reward("lost_saga_item:medal_relic_10", 1)));
		q.add(counter("relic_level_30", "Relic Hunting Level 30", "Reach Relic Hunting Level 30.", "Quest_RelicLevel", 30, LostSagaQuestFrame.GOAL, "lost_saga_item:medal_relic_30", "relic_level_10", 0, reward("lost_saga_item:medal_relic_30", 1), reward("lost_saga_item:gear_chest_30", 1)));
		q.add(counter("relic_level_50", "Relic Hunting Level 50", "Reach Relic Hunting Level 50.", "Quest_RelicLevel", 50, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:medal_relic_50", "relic_level_30", 0, reward("lost_saga_item:medal_relic_50", 1), reward("lost_saga_item:gear_ticket", 1)));
		// A standalone challenge with no prerequisite that grants 150 XP levels, the second
		// largest amount after the 300 on the top shard tier.
		q.add(counter("dig_1000_item", "Dig 1000 Item", "Dig 1000 relic items.", "Quest_RelicDigCount", 1000, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:medal_diamond", null, 150, reward("lost_saga_item:medal_diamond", 1)));
		// A unique-set entry with no prerequisite. Its target 9 matches the count given in its
		// description.
		q.add(unique("craft_all_relic_hunting_upgrade", "Craft all relic hunting upgrade", "Craft all 9 different relic hunting upgrade items.", "Set_CraftRelicUpgrade", 9, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:up_speed", null, 50, reward("lost_saga_item:gear_ticket", 1), reward("lost_saga_item:devk_gift_3", 1)));

		q.add(counter("trade_devk_1", "Trading With DevK", "Trade with DevK once.", "Quest_TradeDevK", 1, LostSagaQuestFrame.TASK, "lost_saga_item:peso", null, 0, reward("minecraft:emerald_block", 1)));
		q.add(counter("trade_devk_10", "Trading With DevK", "Trade with DevK 10 times.", "Quest_TradeDevK", 10, LostSagaQuestFrame.GOAL, "lost_saga_item:peso", "trade_devk_1", 0, reward("minecraft:enchanted_golden_apple", 3)));
		q.add(counter("trade_devk_100", "Trading With DevK", "Trade with DevK 100 times.", "Quest_TradeDevK", 100, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:peso", "trade_devk_10", 0, reward("lost_saga_item:devk_gift_5", 3)));
		// The three defeat tiers use separate keys (DefeatDevK10, 30, 50), each with target 1,
		// chained through their ids.
		q.add(counter("defeat_devk_lv10", "Defeat DevK Level 10", "Defeat DevK with level 10 or higher.", "Quest_DefeatDevK10", 1, LostSagaQuestFrame.TASK, "lost_saga_item:devk_afro", null, 0, reward("lost_saga_item:medal_slot", 1)));
		q.add(counter("defeat_devk_lv30", "Defeat DevK Level 30", "Defeat DevK with level 30 or higher.", "Quest_DefeatDevK30", 1, LostSagaQuestFrame.GOAL, "lost_saga_item:devk_afro", "defeat_devk_lv10", 0, reward("minecraft:netherite_block", 1)));
		q.add(counter("defeat_devk_lv50", "Defeat DevK Level 50", "Defeat DevK with level 50 or higher.", "Quest_DefeatDevK50", 1, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:devk_afro", "defeat_devk_lv30", 0, reward("lost_saga_item:medal_csd", 1)));
		q.add(counter("kill_thunderbird_summon_10", "Kill Thunderbird Summon", "Kill 10 Thunderbird summoned ducks.", "Quest_KillThunderbirdSummon", 10, LostSagaQuestFrame.TASK, "lost_saga_item:duck_coin", null, 0, reward("lost_saga_item:medal_chest", 1)));
		// Chains across different keys: kill_thunderbird_summon_10 (Quest_KillThunderbirdSummon)
		// gates this boss quest, which in turn gates collect_duck_coin_3 (Quest_DuckCoin).
		q.add(counter("kill_thunderbird_boss_1", "Kill Thunderbird Boss", "Kill Thunderbird Boss once.", "Quest_DefeatThunderbird", 1, LostSagaQuestFrame.GOAL, "lost_saga_item:thunderbird_head", "kill_thunderbird_summon_10", 0, reward("lost_saga_item:devk_gift_5", 1)));
		q.add(counter("collect_duck_coin_3", "Collect Duck Coin", "Collect 3 Duck Coins.", "Quest_DuckCoin", 3, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:duck_coin", "kill_thunderbird_boss_1", 0, reward("lost_saga_item:medal_gauge_3", 1)));
		q.add(counter("drink_dwarf_potion", "Drink Dwarf Potion", "Drink a Dwarf Potion.", "Quest_DrinkDwarfPotion", 1, LostSagaQuestFrame.TASK, "lost_saga_item:dwarf_potion", null, 0, reward("lost_saga_item:devk_gift_3", 1)));
		q.add(counter("kill_with_skill_10", "Kill With Skill", "Kill 10 entities with gear skill damage.", "Quest_KillWithSkill", 10, LostSagaQuestFrame.TASK, "minecraft:skeleton_skull", null, 0, reward("lost_saga_item:medal_necro", 1)));
		q.add(counter("kill_with_skill_100", "Kill With Skill", "Kill 100 entities with gear skill damage.", "Quest_KillWithSkill", 100, LostSagaQuestFrame.GOAL, "minecraft:wither_skeleton_skull", "kill_with_skill_10", 0, reward("lost_saga_item:enhance_card_100", 3)));
		// Its id is spelled kill_withskill_1000, without the underscore the lower tiers use.
		// Lookups through byId() must use this exact string.
		q.add(counter("kill_withskill_1000", "Kill With Skill", "Kill 1000 entities with gear skill damage.", "Quest_KillWithSkill", 1000, LostSagaQuestFrame.CHALLENGE, "minecraft:player_head", "kill_with_skill_100", 0, reward("lost_saga_item:soul_stone", 30)));
		q.add(counter("raised_xp_level_30", "Raised XP Level 30", "Reach Minecraft XP level 30 or higher after this quest update is installed.", "Quest_RaisedXpLevel30", 1, LostSagaQuestFrame.TASK, "lost_saga_item:librarian_book", null, 0, reward("lost_saga_item:librarian_book", 1)));
		// Armor, helm, accessory and weapon set targets are 49, 76, 50 and 23, which add up to
		// 198, the target of collect_all_gear_198.
		q.add(unique("collect_armor_49", "Collect Armor", "Collect all 49 obtainable armor gear types.", "Set_CollectArmor", 49, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:knight_armor", null, 0, reward("lost_saga_item:devk_gift_5", 10)));
		q.add(unique("collect_helm_76", "Collect Helm", "Collect all 76 obtainable helm gear types.", "Set_CollectHelm", 76, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:knight_helmet", null, 0, reward("lost_saga_item:devk_gift_5", 10)));
		q.add(unique("collect_acc_50", "Collect Acc", "Collect all 50 obtainable accessory gear types.", "Set_CollectAcc", 50, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:knight_cape", null, 0, reward("lost_saga_item:devk_gift_5", 10)));
		q.add(unique("collect_all_weapon_23", "Collect All Weapon", "Collect all 23 weapon types.", "Set_CollectWeapon", 23, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:knight_sword", null, 0, reward("lost_saga_item:devk_gift_5", 10)));
		// Target 198 on key Set_CollectAllGear, a key separate from the four category keys above
		// it.
		q.add(unique("collect_all_gear_198", "Collect All Gear", "Collect all obtainable gear and weapon. Total: 198 unique items.", "Set_CollectAllGear", 198, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:gear_chest_30", null, 0, reward("lost_saga_item:devk_gift_5", 30)));
		q.add(unique("bgm_collector_8", "BGM Collector", "Collect all 8 Lost Saga BGM discs.", "Set_CollectLsDisc", 8, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:wild_west_bgm", null, 0, reward("lost_saga_item:medal_slot", 1)));
		// Three rewards, again at the trimRewards cap. With no prerequisite this challenge is
		// available on its own.
		q.add(counter("gacha_master_100", "Gacha Master", "Cast Skill Magic Dice 100 times.", "Quest_RollDice", 100, LostSagaQuestFrame.CHALLENGE, "lost_saga_item:magic_dice", null, 0, reward("lost_saga_item:gear_chest_25", 1), reward("lost_saga_item:medal_chest", 1), reward("lost_saga_item:devk_gift_3", 1)));
		// Wraps q in an unmodifiable view. q is not kept anywhere else, so the catalogue cannot
		// change after this returns, and callers of all() get an exception if they try to add or
		// remove entries.
		return Collections.unmodifiableList(q);
	}

	/**
	 * Builds an entry of type COUNTER. The icon is wrapped as a fresh supplier calling
	 * stack(iconId, 1), so each call resolves the icon again and an unknown icon id shows as a
	 * barrier. Rewards pass through trimRewards before they are stored.
	 */
	@SuppressWarnings("all")
	private static LostSagaQuestDef counter(String id, String title, String description, String key, int target, LostSagaQuestFrame frame, String iconId, String requiredClaimQuestId, int xpLevels, Supplier<ItemStack>... rewards) {
		return new LostSagaQuestDef(id, title, description, key, target, LostSagaQuestProgressType.COUNTER, frame, () -> stack(iconId, 1), trimRewards(rewards), requiredClaimQuestId, xpLevels);
	}

	/**
	 * Identical to counter() except for the UNIQUE_SET progress type, so the factory chosen in
	 * build() is the only thing that decides an entry's type.
	 */
	@SuppressWarnings("all")
	private static LostSagaQuestDef unique(String id, String title, String description, String key, int target, LostSagaQuestFrame frame, String iconId, String requiredClaimQuestId, int xpLevels, Supplier<ItemStack>... rewards) {
		return new LostSagaQuestDef(id, title, description, key, target, LostSagaQuestProgressType.UNIQUE_SET, frame, () -> stack(iconId, 1), trimRewards(rewards), requiredClaimQuestId, xpLevels);
	}

	// Keeps the non-null rewards, at most three of them
	@SuppressWarnings("all")
	private static List<Supplier<ItemStack>> trimRewards(Supplier<ItemStack>[] rewards) {
		// Order is preserved and null slots do not count toward the cap. For example, rewards [a,
		// null, b, c, d] give [a, b, c], and an empty varargs array gives an empty list. The
		// returned list is an ordinary ArrayList.
		List<Supplier<ItemStack>> result = new ArrayList<>();
		for (Supplier<ItemStack> reward : rewards) {
			// The null check comes first, so a null reward never takes one of the three places.
			if (reward != null && result.size() < 3)
				result.add(reward);
		}
		return result;
	}

	/**
	 * Delays the registry lookup until the supplier is called, so this can run during static
	 * initialisation without touching items. Each call builds a new ItemStack, so callers get a
	 * separate stack every time.
	 */
	private static Supplier<ItemStack> reward(String id, int count) {
		return () -> stack(id, count);
	}

	@SuppressWarnings("all")
	public static ItemStack stack(String id, int count) {
		// ResourceLocation.parse throws on an id with characters that are not allowed, so a
		// malformed id fails here instead of falling back to a barrier. An id that parses but is
		// not registered yields air from the defaulted item registry, and the next check catches
		// that.
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
		if (item == null || item == Items.AIR)
			return new ItemStack(Items.BARRIER, Math.max(1, count));
		// The same lower bound applies to real items: a count of 0 gives 1, and counts of 1 or
		// more, such as 150, pass through unchanged.
		return new ItemStack(item, Math.max(1, count));
	}
}
