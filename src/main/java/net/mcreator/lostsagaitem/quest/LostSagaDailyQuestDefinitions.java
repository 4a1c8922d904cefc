/*
 * Holds a fixed catalogue of daily quests, task rewards and gift rewards, each built once into an
 * unmodifiable list when the class initializes, and offers lookups into them by quest id or by
 * list position. Quest icons and reward items are wrapped in suppliers that resolve registry ids
 * through stack, so item lookup happens when a stack is requested, not while the lists are built.
 * Callers can keep a list index and turn it back into an entry with the byIndex methods, then
 * build stacks with createTaskReward or createRandomGiftReward. Positions follow the order of the
 * add calls in the builders, so reordering or inserting entries changes what every held index
 * refers to.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LostSagaDailyQuestDefinitions {
	/**
	 * The three lists are initialized in declaration order during class initialization, and each
	 * builder only depends on its own local list, so the order among them does not matter.
	 */
	private static final List<LostSagaDailyQuestDef> DAILY = buildDaily();
	private static final List<LostSagaDailyRewardEntry> TASK_REWARDS = buildTaskRewards();
	private static final List<LostSagaDailyRewardEntry> GIFT_REWARDS = buildGiftRewards();

	public static List<LostSagaDailyQuestDef> all() {
		return DAILY;
	}

	public static List<LostSagaDailyRewardEntry> taskRewards() {
		return TASK_REWARDS;
	}
	public static List<LostSagaDailyRewardEntry> giftRewards() {
		return GIFT_REWARDS;
	}

	/**
	 * Linear scan that returns the first quest whose id matches. It returns an empty Optional when
	 * nothing matches, and a null argument matches nothing because the call is
	 * quest.id().equals(id).
	 */
	public static Optional<LostSagaDailyQuestDef> byId(String id) {
		return DAILY.stream().filter(quest -> quest.id().equals(id)).findFirst();
	}

	/**
	 * Same scan as byId, but it returns the position instead, for example 0 for "kill_zombie_10"
	 * and 1 for "kill_skeleton_15", or -1 when absent. That position is the one dailyByIndex
	 * accepts.
	 */
	public static int indexOfDaily(String id) {
		for (int i = 0; i < DAILY.size(); i++) {
			if (DAILY.get(i).id().equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * Searches only the task reward list and relies on the entry's equals. It returns -1 for an
	 * entry that is not there, which taskRewardByIndex then answers with null.
	 */
	public static int indexOfReward(LostSagaDailyRewardEntry entry) {
		return TASK_REWARDS.indexOf(entry);
	}

	/**
	 * Out-of-range indices, including the -1 from indexOfDaily, yield null rather than an
	 * exception, so callers must null-check.
	 */
	public static LostSagaDailyQuestDef dailyByIndex(int index) {
		if (index < 0 || index >= DAILY.size())
			return null;
		return DAILY.get(index);
	}
	public static LostSagaDailyRewardEntry taskRewardByIndex(int index) {
		if (index < 0 || index >= TASK_REWARDS.size())
			return null;
		return TASK_REWARDS.get(index);
	}
	public static LostSagaDailyRewardEntry giftRewardByIndex(int index) {
		if (index < 0 || index >= GIFT_REWARDS.size())
			return null;
		return GIFT_REWARDS.get(index);
	}

	/**
	 * The count is passed to the entry unchanged; it is not clamped to the entry's minCount and
	 * maxCount here. An invalid index gives ItemStack.EMPTY instead of null.
	 */
	public static ItemStack createTaskReward(int rewardIndex, int count) {
		LostSagaDailyRewardEntry entry = taskRewardByIndex(rewardIndex);
		return entry == null ? ItemStack.EMPTY : entry.create(count);
	}

	/**
	 * Picks one gift entry uniformly, then a count within that entry's inclusive range. For "Daily
	 * Gift Peso" (150 to 500) the count is 150 + nextInt(351), so it lies between 150 and 500.
	 */
	public static ItemStack createRandomGiftReward(RandomSource random) {
		if (GIFT_REWARDS.isEmpty())
			return ItemStack.EMPTY;
		// nextInt needs a positive bound, which is why the empty-list case returns early above.
		LostSagaDailyRewardEntry entry = GIFT_REWARDS.get(random.nextInt(GIFT_REWARDS.size()));
		int count = randRange(random, entry.minCount(), entry.maxCount());
		return entry.create(count);
	}

	/**
	 * Both bounds are inclusive. When max is not above min the method returns min without drawing
	 * from random, so fixed entries such as 3 to 3 always give 3. For min 5 and max 10 it draws
	 * nextInt(6), giving 5 to 10.
	 */
	public static int randRange(RandomSource random, int min, int max) {
		if (max <= min)
			return min;
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Each quest takes an id, a display title, a key, a minimum and maximum target, and an icon
	 * item id. Most use equal bounds; a few give a range, such as get_xp_level with 10 to 30 or
	 * mixer_gear with 1 to 3. The play_game_30m target of 1800 equals 30 × 60, matching its title
	 * and its seconds-based key.
	 */
	private static List<LostSagaDailyQuestDef> buildDaily() {
		List<LostSagaDailyQuestDef> q = new ArrayList<>();
		q.add(d("kill_zombie_10", "Kill 10 Zombie", "Daily_KillZombie", 10, 10, "minecraft:zombie_head"));
		q.add(d("kill_skeleton_15", "Kill 15 Skeleton", "Daily_KillSkeleton", 15, 15, "minecraft:skeleton_skull"));
		q.add(d("fishing_caught_10", "Fishing Caught", "Daily_FishingCaught", 10, 10, "lost_saga_item:moonlight_fishing_rod"));
		q.add(d("relic_dig_10", "Relic Dig", "Daily_RelicDig", 10, 10, "lost_saga_item:metal_detector"));
		q.add(d("cast_skill_10", "Cast Skill", "Daily_CastSkill", 10, 10, "lost_saga_item:magic_dice"));
		q.add(d("kill_pillager_3", "Kill Pillager", "Daily_KillPillager", 3, 3, "minecraft:crossbow"));
		q.add(d("kill_pig_10", "Kill 10 Pig", "Daily_KillPig", 10, 10, "minecraft:porkchop"));
		q.add(d("craft_lunar_bait_10", "Craft Lunar Bait", "Daily_CraftLunarBait", 10, 10, "lost_saga_item:lunar_bait"));
		q.add(d("get_worm_bait_20", "Get Worm Bait", "Daily_GetWormBait", 20, 20, "lost_saga_item:worm_bait"));
		q.add(d("mixer_gear", "Mixer Gear", "Daily_MixerGear", 1, 3, "lost_saga_item:gear_mixer_block"));
		q.add(d("craft_cake_1", "Craft Cake", "Daily_CraftCake", 1, 1, "minecraft:cake"));
		q.add(d("breed_animal_3", "Breed Animal", "Daily_BreedAnimal", 3, 3, "minecraft:wheat"));
		q.add(d("shear_sheep_10", "Shear Sheep", "Daily_ShearSheep", 10, 10, "minecraft:shears"));
		q.add(d("eat_suspicious_stew_3", "Eat Suspicious Stew", "Daily_EatSuspiciousStew", 3, 3, "minecraft:suspicious_stew"));
		q.add(d("throw_trident_1", "Throw Trident", "Daily_ThrowTrident", 1, 1, "minecraft:trident"));
		// Ids mix vanilla "minecraft:" items with "lost_saga_item:" items. An id that is missing
		// from the registry only affects the icon, which becomes empty through stack.
		q.add(d("destroy_spawner_1", "Destroy 1 Spawner", "Daily_DestroySpawner", 1, 1, "minecraft:spawner"));
		q.add(d("break_dimensional_ore_10", "Break Dimensional Ore", "Daily_BreakDimensionalOre", 10, 10, "lost_saga_item:dimensional_ore"));
		q.add(d("break_soulstone_ore_10", "Break Soulstone Ore", "Daily_BreakSoulstoneOre", 10, 10, "lost_saga_item:soul_stone_ore"));
		q.add(d("kill_range_30_1", "Kill Entity With 30 Block Range", "Daily_KillRange30", 1, 1, "minecraft:bow"));
		q.add(d("tame_mob", "Tame Mob", "Daily_TameMob", 1, 3, "minecraft:bone"));
		q.add(d("get_xp_level", "Get XP Level", "Daily_XpLevel", 10, 30, "minecraft:experience_bottle"));
		q.add(d("trade_villager_3", "Trade With Villager", "Daily_TradeVillager", 3, 3, "minecraft:emerald"));
		q.add(d("trade_maid", "Trade With Maid", "Daily_TradeMaid", 1, 3, "lost_saga_item:maid_broom"));
		q.add(d("trade_devk", "Trade With DevK", "Daily_TradeDevK", 1, 3, "minecraft:nether_star"));
		q.add(d("throw_lava_10", "Throw Item to Lava", "Daily_ThrowItemLava", 10, 10, "minecraft:lava_bucket"));
		q.add(d("play_disc_1", "Play Disc", "Daily_PlayDisc", 1, 1, "minecraft:music_disc_13"));
		q.add(d("play_game_30m", "Play Game 30 Minute", "Daily_PlaySeconds", 1800, 1800, "minecraft:clock"));
		q.add(d("defeat_devk_3", "Defeat DevK", "Daily_DefeatDevK", 3, 3, "minecraft:nether_star"));
		q.add(d("enhance_dimensional_anvil_3", "Enhance Gear with Dimensional Anvil", "Daily_EnhanceGearAnvil", 3, 3, "lost_saga_item:dimensional_anvil"));
		q.add(d("kill_salmon_10", "Kill 10 Salmon", "Daily_KillSalmon", 10, 10, "minecraft:salmon"));
		q.add(d("craft_compass_1", "Craft Compass", "Daily_CraftCompass", 1, 1, "minecraft:compass"));
		q.add(d("kill_spider_10", "Kill 10 Spider", "Daily_KillSpider", 10, 10, "minecraft:spider_eye"));
		q.add(d("kill_creeper_5", "Kill 5 Creeper", "Daily_KillCreeper", 5, 5, "minecraft:creeper_head"));
		q.add(d("kill_enderman_3", "Kill 3 Enderman", "Daily_KillEnderman", 3, 3, "minecraft:ender_pearl"));
		q.add(d("kill_piglin_5", "Kill 5 Piglin", "Daily_KillPiglin", 5, 5, "minecraft:gold_ingot"));
		q.add(d("trade_piglin_3", "Trade With Piglin", "Daily_TradePiglin", 3, 3, "minecraft:gold_ingot"));
		q.add(d("sell_fishing_a_plus", "Sell Fishing Item Get A+", "Daily_FishAPlus", 1, 3, "minecraft:gold_nugget"));
		q.add(d("dig_item_a_plus", "Dig Item Get A+", "Daily_RelicAPlus", 1, 3, "lost_saga_item:golden_el_dorado_idol"));
		q.add(d("kill_wither_skeleton_3", "Kill Wither Skeleton", "Daily_KillWitherSkeleton", 3, 3, "minecraft:wither_skeleton_skull"));
		q.add(d("kill_mob_100hp_1", "Kill Mob with 100HP", "Daily_Kill100Hp", 1, 1, "minecraft:nether_star"));
		q.add(d("eat_pufferfish_1", "Eat Pufferfish", "Daily_EatPufferfish", 1, 1, "minecraft:pufferfish"));
		q.add(d("reach_300_y", "Reach 300 Y", "Daily_ReachY300", 1, 1, "minecraft:elytra"));
		q.add(d("kill_phantom_3", "Kill Phantom", "Daily_KillPhantom", 3, 3, "minecraft:phantom_membrane"));
		q.add(d("kill_with_skill_10", "Kill with Skill", "Daily_KillWithSkill", 10, 10, "minecraft:diamond_sword"));
		q.add(d("open_gear_chest_1", "Open Gear Chest", "Daily_OpenGearChest", 1, 2, "lost_saga_item:gear_chest"));
		q.add(d("earn_peso_100", "Earn Peso", "Daily_EarnPeso", 100, 150, "lost_saga_item:peso"));
		q.add(d("use_ender_pearl_1", "Use Ender Pearl", "Daily_UseEnderPearl", 1, 1, "minecraft:ender_pearl"));
		// The wrapper blocks changes through the returned list, and q is not used anywhere else,
		// so the catalogue stays fixed after initialization.
		return Collections.unmodifiableList(q);
	}

	/**
	 * Each supplier builds a stack of one, and the real count is applied later through the entry's
	 * create. Vanilla items use Items constants directly, while mod items go through stack by
	 * registry id.
	 */
	private static List<LostSagaDailyRewardEntry> buildTaskRewards() {
		List<LostSagaDailyRewardEntry> r = new ArrayList<>();
		r.add(reward("Dimensional Shard", 50, 150, () -> stack("lost_saga_item:dimensional_shard", 1)));
		r.add(reward("Peso", 50, 150, () -> stack("lost_saga_item:peso", 1)));
		r.add(reward("Gear Chest", 1, 1, () -> stack("lost_saga_item:gear_chest", 1)));
		r.add(reward("Leather", 10, 10, () -> new ItemStack(Items.LEATHER, 1)));
		r.add(reward("Diamond", 5, 10, () -> new ItemStack(Items.DIAMOND, 1)));
		r.add(reward("Emerald", 5, 10, () -> new ItemStack(Items.EMERALD, 1)));
		r.add(reward("Iron Ingot", 10, 10, () -> new ItemStack(Items.IRON_INGOT, 1)));
		r.add(reward("Gold Ingot", 5, 10, () -> new ItemStack(Items.GOLD_INGOT, 1)));
		r.add(reward("String", 10, 10, () -> new ItemStack(Items.STRING, 1)));
		r.add(reward("Slime Ball", 10, 10, () -> new ItemStack(Items.SLIME_BALL, 1)));
		r.add(reward("Golden Carrot", 4, 4, () -> new ItemStack(Items.GOLDEN_CARROT, 1)));
		r.add(reward("Lunar Bait", 1, 8, () -> stack("lost_saga_item:lunar_bait", 1)));
		r.add(reward("Worm Bait", 5, 10, () -> stack("lost_saga_item:worm_bait", 1)));
		r.add(reward("Soulstone Shard", 2, 4, () -> stack("lost_saga_item:soul_stone_shard", 1)));
		r.add(reward("Plank", 64, 64, () -> new ItemStack(Items.OAK_PLANKS, 1)));
		r.add(reward("Wool", 5, 10, () -> new ItemStack(Items.WHITE_WOOL, 1)));
		r.add(reward("Enhance Card 50", 3, 3, () -> stack("lost_saga_item:enhance_card_50", 1)));
		r.add(reward("Enhance Card 75", 3, 3, () -> stack("lost_saga_item:enhance_card_75", 1)));
		r.add(reward("Enhance Card 100", 1, 1, () -> stack("lost_saga_item:enhance_card_100", 1)));
		r.add(reward("Bread", 8, 16, () -> new ItemStack(Items.BREAD, 1)));
		r.add(reward("Arrow", 16, 32, () -> new ItemStack(Items.ARROW, 1)));
		r.add(reward("Experience Bottle", 8, 16, () -> new ItemStack(Items.EXPERIENCE_BOTTLE, 1)));
		r.add(reward("Name Tag", 1, 1, () -> new ItemStack(Items.NAME_TAG, 1)));
		return Collections.unmodifiableList(r);
	}

	/**
	 * Gift rewards are chosen at random by createRandomGiftReward. Some items, such as the
	 * dimensional shard, peso and enhance cards, also appear among the task rewards but with
	 * different count ranges.
	 */
	private static List<LostSagaDailyRewardEntry> buildGiftRewards() {
		List<LostSagaDailyRewardEntry> r = new ArrayList<>();
		r.add(reward("Gear Chest +15", 1, 1, () -> stack("lost_saga_item:gear_chest_15", 1)));
		r.add(reward("Gear Chest +25", 1, 1, () -> stack("lost_saga_item:gear_chest_25", 1)));
		r.add(reward("Medal Chest", 1, 1, () -> stack("lost_saga_item:medal_chest", 1)));
		r.add(reward("Soul Stone", 5, 15, () -> stack("lost_saga_item:soul_stone", 1)));
		r.add(reward("Totem Of Undying", 1, 1, () -> new ItemStack(Items.TOTEM_OF_UNDYING, 1)));
		r.add(reward("Enchanted Golden Apple", 1, 1, () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1)));
		// A fixed count of 250 exceeds the usual stack limit of 64 for such items, so how it is
		// handed out depends on the entry's create and its caller.
		r.add(reward("Dimensional Shard", 250, 250, () -> stack("lost_saga_item:dimensional_shard", 1)));
		r.add(reward("Enhance Card 100", 3, 3, () -> stack("lost_saga_item:enhance_card_100", 1)));
		r.add(reward("Enhance Card 75", 5, 5, () -> stack("lost_saga_item:enhance_card_75", 1)));
		r.add(reward("Enhance Card 50", 10, 10, () -> stack("lost_saga_item:enhance_card_50", 1)));
		r.add(reward("Iron Block", 3, 3, () -> new ItemStack(Items.IRON_BLOCK, 1)));
		r.add(reward("Diamond Block", 3, 3, () -> new ItemStack(Items.DIAMOND_BLOCK, 1)));
		r.add(reward("Emerald Block", 3, 3, () -> new ItemStack(Items.EMERALD_BLOCK, 1)));
		r.add(reward("Gold Block", 3, 3, () -> new ItemStack(Items.GOLD_BLOCK, 1)));
		r.add(reward("MetalEnder", 1, 1, () -> stack("lost_saga_item:metal_ender", 1)));
		r.add(reward("Medal Burn", 1, 1, () -> stack("lost_saga_item:medal_burn", 1)));
		r.add(reward("Medal Love", 1, 1, () -> stack("lost_saga_item:medal_love", 1)));
		r.add(reward("Gear Ticket", 1, 1, () -> stack("lost_saga_item:gear_ticket", 1)));
		r.add(reward("Daily Gift Peso", 150, 500, () -> stack("lost_saga_item:peso", 1)));
		return Collections.unmodifiableList(r);
	}

	/**
	 * The icon id is captured in a supplier, so the registry lookup runs each time the icon is
	 * asked for, not when the quest is defined.
	 */
	private static LostSagaDailyQuestDef d(String id, String title, String key, int minTarget, int maxTarget, String iconId) {
		return new LostSagaDailyQuestDef(id, title, key, minTarget, maxTarget, () -> stack(iconId, 1));
	}

	private static LostSagaDailyRewardEntry reward(String title, int min, int max, Supplier<ItemStack> stack) {
		return new LostSagaDailyRewardEntry(title, min, max, stack);
	}

	/**
	 * ResourceLocation.parse throws on a malformed id. An unknown but well-formed id makes the
	 * item registry return its default, air, which the check below turns into ItemStack.EMPTY, so
	 * every failure apart from malformed ids ends up as an empty stack.
	 */
	public static ItemStack stack(String id, int count) {
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
		if (item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		return new ItemStack(item, count);
	}
}
