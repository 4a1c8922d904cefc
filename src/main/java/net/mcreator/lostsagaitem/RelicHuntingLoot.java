/*
 * Draws the reward for one dig and answers value and display queries about every item it can give.
 * roll seeds its own Random from the level and decides a luck proc from the luck-upgrade count. It
 * then returns one of two penalty items, a material stack from the ore tables when the ore upgrade
 * is present, or one item from four tiered tables paired with a weighted rank and a peso value.
 * basePesoOf, previewPeso and hasRank recompute value from the same static tables. The preview
 * methods list the possible outputs for display.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public class RelicHuntingLoot {
	/**
	 * A rank's label, the multiplier applied to an item's base peso, and its draw weight relative
	 * to the other ranks being drawn from.
	 */
	public record RankData(String name, float multiplier, int weight) {
	}

	/**
	 * rankByIndex returns this for any index outside RANKS; its zero multiplier makes previewPeso
	 * fall to its floor of 1 for an index past the end.
	 */
	public static final RankData NO_RANK = new RankData("", 0.0F, 0);

	/**
	 * Array order is rank order F to SSS and the draw code keys on positions: weightedRankAtLeastA
	 * starts at index 4 (A), and luck adjusts indices 0-1 and 4 and up. The neutral weights sum to
	 * 10000, so each is a chance in hundredths of a percent, e.g. SSS 50 is 0.5%.
	 */
	public static final RankData[] RANKS = {
			new RankData("F", 0.50F, 3000),
			new RankData("D", 0.75F, 2200),
			new RankData("C", 1.00F, 1800),
			new RankData("B", 1.50F, 1350),
			new RankData("A", 2.00F, 900),
			new RankData("S", 3.00F, 500),
			new RankData("SS", 5.00F, 200),
			new RankData("SSS", 10.00F, 50)
	};

	/**
	 * Both penalty chances are out of 10000 and are tested cumulatively against a single draw in
	 * roll.
	 */
	private static final int TROLL_ANCIENT_TNT_CHANCE = 250; // 2.5%
	/**
	 * Because the test is cumulative, clod of soil takes draws 250 to 3249 after TNT's 0 to 249,
	 * so 32.5% of rolls with penalties enabled end here.
	 */
	private static final int TROLL_CLOD_OF_SOIL_CHANCE = 3000; // 30%

	// かなり小さめの遺物：50%
	private static final LootEntry[] COMMON_LOOT = {
			new LootEntry(LostSagaItemModItems.SUMMER_UNIFORM.get(), 8),
			new LootEntry(LostSagaItemModItems.MAID_APRON.get(), 9),
			new LootEntry(LostSagaItemModItems.PRINCESS_MERMAID.get(), 12),
			new LootEntry(LostSagaItemModItems.OLD_SODA_BOTTLE.get(), 7),
			new LootEntry(LostSagaItemModItems.IRON_CASE.get(), 10),
			new LootEntry(LostSagaItemModItems.EMPTY_BOOSTER_SUPPLY.get(), 8),
			new LootEntry(LostSagaItemModItems.HOLLOW_MAGIC_LAMP.get(), 12),
			new LootEntry(LostSagaItemModItems.LOST_WIG.get(), 9),
			new LootEntry(LostSagaItemModItems.LOOSEN_ROPE.get(), 7),
			new LootEntry(LostSagaItemModItems.LEFTOVER_RICE_BOWL.get(), 8),
			new LootEntry(LostSagaItemModItems.RED_VELVET_BOOK.get(), 11),
			new LootEntry(LostSagaItemModItems.RUSTY_KEY.get(), 10),
			new LootEntry(LostSagaItemModItems.CLASS_NOTE.get(), 6),
			new LootEntry(LostSagaItemModItems.BROKEN_ALARM_CLOCK.get(), 11),
			new LootEntry(LostSagaItemModItems.DEAD_BATTERY.get(), 6),
			new LootEntry(LostSagaItemModItems.LOCKED_CASE.get(), 12),
			new LootEntry(LostSagaItemModItems.ANCIENT_CANNED_GODS.get(), 13),
			new LootEntry(LostSagaItemModItems.LONELY_HEARTH.get(), 9)
	};

	// やや小さめの遺物：30%
	private static final LootEntry[] UNCOMMON_LOOT = {
			new LootEntry(LostSagaItemModItems.TORTOISE_SHELL.get(), 16),
			new LootEntry(LostSagaItemModItems.TIME_SPACE_SHOVEL.get(), 22),
			new LootEntry(LostSagaItemModItems.MECHA_FISH_MK3.get(), 21),
			new LootEntry(LostSagaItemModItems.DJ_DOO.get(), 17),
			new LootEntry(LostSagaItemModItems.ANGELIC_HALO_PIECES.get(), 20),
			new LootEntry(LostSagaItemModItems.PRIEST_ROBE_FABRIC.get(), 18),
			new LootEntry(LostSagaItemModItems.TIME_SPACE_RADIO.get(), 22),
			new LootEntry(LostSagaItemModItems.ANCIENT_FLUTE.get(), 19),
			new LootEntry(LostSagaItemModItems.STARBASE_PRINT.get(), 18),
			new LootEntry(LostSagaItemModItems.RAMEN_CUP.get(), 16)
	};

	// 希少な遺物：15%
	private static final LootEntry[] RARE_LOOT = {
			new LootEntry(LostSagaItemModItems.HIBERNATING_POLAR_BEAR.get(), 42),
			new LootEntry(LostSagaItemModItems.FOREST_FRUIT.get(), 28),
			new LootEntry(LostSagaItemModItems.SNOW_FLACK.get(), 30),
			new LootEntry(LostSagaItemModItems.IFRIT_CRACK.get(), 38),
			new LootEntry(LostSagaItemModItems.JACK_O_LANTERN.get(), 34),
			new LootEntry(LostSagaItemModItems.SKADI_CRYSTAL.get(), 45),
			new LootEntry(LostSagaItemModItems.LOVE_LETTER.get(), 26),
			new LootEntry(LostSagaItemModItems.INVITATION_TO_HELL.get(), 40),
			new LootEntry(LostSagaItemModItems.NUKE_FOSSIL.get(), 44),
			new LootEntry(LostSagaItemModItems.COVERT_OPERATION_INSTRUCTION.get(), 36)
	};

	// 英雄クラスの家宝：5%
	private static final LootEntry[] EPIC_LOOT = {
			new LootEntry(LostSagaItemModItems.BLUE_DRAGON_WING.get(), 120),
			new LootEntry(LostSagaItemModItems.PHOENIX_FEATHER.get(), 115),
			new LootEntry(LostSagaItemModItems.DEVK_PLUSHIE.get(), 100),
			new LootEntry(LostSagaItemModItems.GOLDEN_DRAGONFLY.get(), 95),
			new LootEntry(LostSagaItemModItems.TIME_SPACE_LASER_MISSLIE.get(), 130),
			new LootEntry(LostSagaItemModItems.DEVK_FOSIL.get(), 110)
	};

	/**
	 * Penalty items carry base peso 0 and sit in allEntries so that basePesoOf finds them and
	 * reports 0.
	 */
	private static final LootEntry ANCIENT_TNT = new LootEntry(LostSagaItemModItems.ANCIENT_TNT.get(), 0);
	private static final LootEntry CLOD_OF_SOIL = new LootEntry(LostSagaItemModItems.CLOD_OF_SOIL.get(), 0);


	/**
	 * Delegates with no player, an empty data stack and no forced draw, so luck, ore mode and the
	 * gold-detector check are read from the empty stack.
	 */
	public static Result roll(ServerLevel level) {
		return roll(level, null, ItemStack.EMPTY, false);
	}

	/**
	 * Upgrades are read from dataStack alone through the player-less RelicDetectorData overloads.
	 */
	public static Result roll(ServerLevel level, ItemStack dataStack) {
		return roll(level, null, dataStack, false);
	}

	/**
	 * Random draws happen in a fixed order: luck proc, then the penalty draw if enabled, then ore
	 * or tier, then rank. Reordering changes what a given seed produces. Penalty and material
	 * results carry rankIndex -1 and peso 0.
	 */
	public static Result roll(ServerLevel level, ServerPlayer player, ItemStack dataStack, boolean forceRareOrBetter) {
		// Takes exactly one nextLong from the level's generator per roll; every later draw comes
		// from this local Random.
		Random random = new Random(level.getRandom().nextLong());
		final int luckStacks = player == null ? RelicDetectorData.countUpgrade(dataStack, LostSagaItemModItems.UP_LUCK.get()) : RelicDetectorData.countUpgrade(player, dataStack, LostSagaItemModItems.UP_LUCK.get());
		// Luck chance is 10% per stack, capped at 50%: 3 stacks give 0.30, 7 give 0.50, and
		// negative counts clamp to 0.
		boolean luckyProc = random.nextDouble() < Math.min(0.5D, Math.max(0, luckStacks) * 0.10D);
		boolean oreMode = player == null ? RelicDetectorData.hasUpgrade(dataStack, LostSagaItemModItems.UP_ORE.get()) : RelicDetectorData.hasUpgrade(player, dataStack, LostSagaItemModItems.UP_ORE.get());
		// 特別採掘、または鉱石モードでない金の探知機ではハズレが出ない。
		boolean trollEnabled = !forceRareOrBetter && (oreMode || !RelicDetectorData.isGoldDetector(dataStack));

		if (trollEnabled) {
			// One draw in 0 to 9999 against cumulative thresholds; for example 1000 is not below
			// 250 but is below 3250, so it yields clod of soil.
			int trollRoll = random.nextInt(10000);
			if (trollRoll < TROLL_ANCIENT_TNT_CHANCE)
				return new Result(new ItemStack(ANCIENT_TNT.item, 1), -1, 0);

			if (trollRoll < TROLL_ANCIENT_TNT_CHANCE + TROLL_CLOD_OF_SOIL_CHANCE)
				return new Result(new ItemStack(LostSagaItemModItems.CLOD_OF_SOIL.get(), 1), -1, 0);
		}

		// Ore mode is checked after the penalty draw and before any rank logic, so it also wins
		// when forceRareOrBetter is true; that case skips penalties but still returns material
		// loot.
		if (oreMode)
			return new Result(rollOreLoot(level, random, luckyProc), -1, 0, true);

		LootEntry entry = forceRareOrBetter ? rollForcedTierItem(random, luckyProc) : rollTierItem(random, luckyProc);
		int rankIndex = forceRareOrBetter ? weightedRankAtLeastA(random, luckyProc) : weightedRank(random, luckyProc);
		RankData rank = rankByIndex(rankIndex);
		// Example: base 10 at rank F gives 10 × 0.5 × 1.35 = 6.75, rounded to 7; base 130 at SSS
		// gives 1755, doubled to 3510 on a forced roll. The doubling happens after rounding.
		int peso = Math.max(1, Math.round(entry.basePeso * rank.multiplier * 1.35F));
		if (forceRareOrBetter)
			peso *= 2;
		return new Result(new ItemStack(entry.item, 1), rankIndex, peso);
	}

	/**
	 * One draw in [0,100) is walked through cumulative bands, with epic taking what is left (5
	 * neutral, 7 lucky). For example, a neutral 85 passes common (85−50 = 35), then uncommon
	 * (35−30 = 5), and lands in rare. The chosen table is then picked uniformly; basePeso is not a
	 * weight.
	 */
	private static LootEntry rollTierItem(Random random, boolean luckyProc) {
		// 幸運発動時はコモン42/アンコモン32/レア19/エピック7。
		final double neutralCommon = 50.0D;
		final double neutralUncommon = 30.0D;
		final double neutralRare = 15.0D;
		final double luckyCommon = 42.0D;
		final double luckyUncommon = 32.0D;
		final double luckyRare = 19.0D;
		double common = luckyProc ? luckyCommon : neutralCommon;
		double uncommon = luckyProc ? luckyUncommon : neutralUncommon;
		double rare = luckyProc ? luckyRare : neutralRare;
		double roll = random.nextDouble() * 100.0D;
		if (roll < common)
			return randomEntry(random, COMMON_LOOT);

		roll -= common;
		if (roll < uncommon)
			return randomEntry(random, UNCOMMON_LOOT);

		roll -= uncommon;
		if (roll < rare)
			return randomEntry(random, RARE_LOOT);

		return randomEntry(random, EPIC_LOOT);
	}

	/**
	 * Only the rare or epic table is reachable here; the item inside it is still picked uniformly.
	 */
	private static LootEntry rollForcedTierItem(Random random, boolean luckyProc) {
		// 特別採掘ではレア以上のみ：エピック25%（幸運発動時35%）。
		boolean epic = random.nextDouble() * 100.0D < (luckyProc ? 35.0D : 25.0D);
		if (epic)
			return randomEntry(random, EPIC_LOOT);

		return randomEntry(random, RARE_LOOT);
	}

	/**
	 * Draws only among A to SSS (indices 4 to 7). Neutral weights 900, 500, 200 and 50 total 1650.
	 * When lucky, each becomes round(w × 1.25) + 1, giving 1126, 626, 251 and 64 for a total of
	 * 2067. Both loops must compute identical weights for the draw to land inside the accumulated
	 * range.
	 */
	private static int weightedRankAtLeastA(Random random, boolean luckyProc) {
		int total = 0;
		for (int i = 4; i < RANKS.length; i++) {
			int weight = Math.max(0, RANKS[i].weight);
			if (luckyProc)
				weight = Math.round(weight * 1.25F) + 1;

			total += Math.max(1, weight);
		}
		int roll = random.nextInt(Math.max(1, total));
		int acc = 0;
		for (int i = 4; i < RANKS.length; i++) {
			int weight = Math.max(0, RANKS[i].weight);
			if (luckyProc)
				weight = Math.round(weight * 1.25F) + 1;

			acc += Math.max(1, weight);
			if (roll < acc)
				return i;
		}
		// Reached only if the second loop's total falls short of the first; it yields rank A.
		return 4;
	}

	/**
	 * Both bounds are inclusive, e.g. (2,4) is 2 + nextInt(3), giving 2 to 4. An equal or inverted
	 * range returns min, raised to at least 1, so (5,5) gives 5 and (0,0) gives 1.
	 */
	private static int rand(Random random, int minInclusive, int maxInclusive) {
		if (maxInclusive <= minInclusive)
			return Math.max(1, minInclusive);

		return minInclusive + random.nextInt(maxInclusive - minInclusive + 1);
	}

	/**
	 * A null or empty table yields the first common entry instead of throwing.
	 */
	private static LootEntry randomEntry(Random random, LootEntry[] entries) {
		if (entries == null || entries.length == 0)
			return COMMON_LOOT[0];

		return entries[random.nextInt(entries.length)];
	}

	/**
	 * Neutral weights total 10000; a draw of 6000 passes F (3000) and D (5200) and lands in C
	 * (7000), giving index 2. When lucky, A to SSS get the same boost as weightedRankAtLeastA and
	 * F and D shrink to 2700 and 1980, for a total of 9897.
	 */
	private static int weightedRank(Random random, boolean luckyProc) {
		int total = 0;
		for (int i = 0; i < RANKS.length; i++) {
			int weight = Math.max(0, RANKS[i].weight);
			if (luckyProc && i >= 4)
				weight = Math.round(weight * 1.25F) + 1;

			if (luckyProc && i <= 1)
				weight = Math.round(weight * 0.90F);

			total += Math.max(1, weight);
		}
		int roll = random.nextInt(Math.max(1, total));
		int acc = 0;
		for (int i = 0; i < RANKS.length; i++) {
			int weight = Math.max(0, RANKS[i].weight);
			if (luckyProc && i >= 4)
				weight = Math.round(weight * 1.25F) + 1;

			if (luckyProc && i <= 1)
				weight = Math.round(weight * 0.90F);

			acc += Math.max(1, weight);
			if (roll < acc)
				return i;
		}
		// Falls back to C, reached only if the two loops' weights disagree.
		return 2;
	}

	public static RankData rankByIndex(int index) {
		if (index < 0 || index >= RANKS.length)
			return NO_RANK;

		return RANKS[index];
	}

	/**
	 * True only for items listed in one of the relic tables, since the penalty entries and
	 * unlisted items have base peso 0.
	 */
	public static boolean hasRank(ItemStack stack) {
		return stack != null && !stack.isEmpty() && !isTroll(stack) && basePesoOf(stack) > 0;
	}

	public static boolean isTroll(ItemStack stack) {
		return isAncientTnt(stack) || isClodOfSoil(stack);
	}

	public static boolean isAncientTnt(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.is(LostSagaItemModItems.ANCIENT_TNT.get());
	}

	public static boolean isClodOfSoil(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.is(LostSagaItemModItems.CLOD_OF_SOIL.get());
	}

	/**
	 * Uses roll's formula but without the doubling for forced draws, so a forced-roll result
	 * carries twice what this returns. Negative indices give 0.
	 */
	public static int previewPeso(ItemStack stack, int rankIndex) {
		if (stack == null || stack.isEmpty() || isTroll(stack) || rankIndex < 0)
			return 0;

		int base = basePesoOf(stack);
		if (base <= 0)
			return 0;

		RankData rank = rankByIndex(rankIndex);
		return Math.max(1, Math.round(base * rank.multiplier * 1.35F));
	}

	/**
	 * Scans a freshly built array on every call; the first match in tier order wins, and unlisted
	 * items give 0.
	 */
	public static int basePesoOf(ItemStack stack) {
		if (stack == null || stack.isEmpty())
			return 0;

		Item item = stack.getItem();
		for (LootEntry entry : allEntries()) {
			if (entry.item == item)
				return entry.basePeso;
		}

		return 0;
	}

	/**
	 * One stack of each relic in common, uncommon, rare and epic order; penalty items are not
	 * included.
	 */
	public static ItemStack[] previewRelicStacks() {
		java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
		for (LootEntry entry : COMMON_LOOT)
			stacks.add(new ItemStack(entry.item, 1));

		for (LootEntry entry : UNCOMMON_LOOT)
			stacks.add(new ItemStack(entry.item, 1));

		for (LootEntry entry : RARE_LOOT)
			stacks.add(new ItemStack(entry.item, 1));

		for (LootEntry entry : EPIC_LOOT)
			stacks.add(new ItemStack(entry.item, 1));

		return stacks.toArray(ItemStack[]::new);
	}

	/**
	 * Each ore entry is shown at its minimum count. One fixed item each represents the armor
	 * template, enchanted book and pottery sherd draws, and the book carries no enchantment. The
	 * two penalty items come last.
	 */
	public static ItemStack[] previewMaterialStacks() {
		java.util.List<ItemStack> stacks = new java.util.ArrayList<>();

			for (OreEntry entry : ORE_COMMON)
				stacks.add(new ItemStack(entry.item, Math.max(1, entry.min)));

			for (OreEntry entry : ORE_UNCOMMON)
				stacks.add(new ItemStack(entry.item, Math.max(1, entry.min)));

			for (OreEntry entry : ORE_RARE_BASE)
				stacks.add(new ItemStack(entry.item, Math.max(1, entry.min)));

			for (OreEntry entry : ORE_EPIC)
				stacks.add(new ItemStack(entry.item, Math.max(1, entry.min)));

			stacks.add(new ItemStack(Items.ENCHANTED_BOOK, 1));
			stacks.add(new ItemStack(Items.RIB_ARMOR_TRIM_SMITHING_TEMPLATE, 1));
			stacks.add(new ItemStack(Items.ANGLER_POTTERY_SHERD, 2));

		stacks.add(new ItemStack(ANCIENT_TNT.item, 1));
		stacks.add(new ItemStack(LostSagaItemModItems.CLOD_OF_SOIL.get(), 1));

		return stacks.toArray(ItemStack[]::new);
	}

	/**
	 * Relics come first, then materials, in the order of the two helpers.
	 */
	public static ItemStack[] previewStacks() {
		java.util.List<ItemStack> stacks = new java.util.ArrayList<>();
		for (ItemStack stack : previewRelicStacks())
			stacks.add(stack);

		for (ItemStack stack : previewMaterialStacks())
			stacks.add(stack);

		return stacks.toArray(ItemStack[]::new);
	}
	private static LootEntry[] allEntries() {
		// The size follows the table lengths, plus two slots for the penalty entries, so adding
		// table entries needs no change here.
		LootEntry[] all = new LootEntry[COMMON_LOOT.length + UNCOMMON_LOOT.length + RARE_LOOT.length + EPIC_LOOT.length + 2];
		int i = 0;
		for (LootEntry entry : COMMON_LOOT)
			all[i++] = entry;

		for (LootEntry entry : UNCOMMON_LOOT)
			all[i++] = entry;

		for (LootEntry entry : RARE_LOOT)
			all[i++] = entry;

		for (LootEntry entry : EPIC_LOOT)
			all[i++] = entry;

		all[i++] = ANCIENT_TNT;
		all[i] = CLOD_OF_SOIL;
		return all;
	}

	/**
	 * materialLoot is true only for ore-mode results. The three-argument form defaults it to false
	 * for penalty and relic results.
	 */
	public record Result(ItemStack stack, int rankIndex, int peso, boolean materialLoot) {
		public Result(ItemStack stack, int rankIndex, int peso) {
			this(stack, rankIndex, peso, false);
		}
	}

	/**
	 * basePeso is the value before the rank multiplier and the 1.35 factor.
	 */
	private record LootEntry(Item item, int basePeso) {
	}

	/**
	 * min and max are inclusive counts passed to rand each time a stack is made.
	 */
	private record OreEntry(Item item, int min, int max) {
		ItemStack stack(Random random) {
			return new ItemStack(item, RelicHuntingLoot.rand(random, min, max));
		}
	}

	private static final OreEntry[] ORE_COMMON = {
			new OreEntry(Items.RAW_IRON, 1, 5),
			new OreEntry(Items.RAW_GOLD, 1, 5),
			new OreEntry(Items.COAL, 1, 12),
			new OreEntry(Items.BONE, 2, 5),
			new OreEntry(Items.LEATHER, 2, 4),
			new OreEntry(Items.STRING, 2, 6),
			new OreEntry(Items.GLOWSTONE_DUST, 2, 4)
	};

	/**
	 * Entries with equal min and max always give that count, so heads and saddles come singly.
	 */
	private static final OreEntry[] ORE_UNCOMMON = {
			new OreEntry(Items.SKELETON_SKULL, 1, 1),
			new OreEntry(Items.ZOMBIE_HEAD, 1, 1),
			new OreEntry(Items.PIGLIN_HEAD, 1, 1),
			new OreEntry(Items.CREEPER_HEAD, 1, 1),
			new OreEntry(Items.WITHER_SKELETON_SKULL, 1, 1),
			new OreEntry(Items.PLAYER_HEAD, 1, 1),
			new OreEntry(Items.GOLDEN_APPLE, 1, 3),
			new OreEntry(Items.SADDLE, 1, 1),
			new OreEntry(Items.DIAMOND, 2, 4),
			new OreEntry(Items.LAPIS_LAZULI, 12, 24),
			new OreEntry(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), 20, 50)
	};

	private static final OreEntry[] ORE_RARE_BASE = {
			new OreEntry(Items.SNIFFER_EGG, 1, 1),
			new OreEntry(Items.NAUTILUS_SHELL, 1, 4),
			new OreEntry(Items.ECHO_SHARD, 1, 4),
			new OreEntry(Items.HEART_OF_THE_SEA, 1, 2)
	};

	private static final OreEntry[] ORE_EPIC = {
			new OreEntry(LostSagaItemModItems.SOUL_STONE.get(), 5, 5),
			new OreEntry(Items.ENCHANTED_GOLDEN_APPLE, 1, 1),
			new OreEntry(Items.IRON_BLOCK, 1, 2),
			new OreEntry(Items.GOLD_BLOCK, 1, 2),
			new OreEntry(Items.DIAMOND_BLOCK, 1, 2),
			new OreEntry(Items.EMERALD_BLOCK, 1, 2),
			new OreEntry(Items.NETHERITE_SCRAP, 1, 2)
	};

	/**
	 * Resolved through the item registry at draw time by randomIdStack; an id that does not
	 * resolve gives a netherite upgrade template.
	 */
	private static final String[] ARMOR_TEMPLATE_IDS = {
			"minecraft:netherite_upgrade_smithing_template",
			"minecraft:sentry_armor_trim_smithing_template",
			"minecraft:dune_armor_trim_smithing_template",
			"minecraft:coast_armor_trim_smithing_template",
			"minecraft:wild_armor_trim_smithing_template",
			"minecraft:ward_armor_trim_smithing_template",
			"minecraft:eye_armor_trim_smithing_template",
			"minecraft:vex_armor_trim_smithing_template",
			"minecraft:tide_armor_trim_smithing_template",
			"minecraft:snout_armor_trim_smithing_template",
			"minecraft:rib_armor_trim_smithing_template",
			"minecraft:spire_armor_trim_smithing_template",
			"minecraft:wayfinder_armor_trim_smithing_template",
			"minecraft:shaper_armor_trim_smithing_template",
			"minecraft:silence_armor_trim_smithing_template",
			"minecraft:raiser_armor_trim_smithing_template",
			"minecraft:host_armor_trim_smithing_template",
			"minecraft:flow_armor_trim_smithing_template",
			"minecraft:bolt_armor_trim_smithing_template"
	};

	/**
	 * Drawn with a count of 2 to 4; an id that does not resolve gives bricks.
	 */
	private static final String[] POTTERY_SHERD_IDS = {
			"minecraft:angler_pottery_sherd",
			"minecraft:archer_pottery_sherd",
			"minecraft:arms_up_pottery_sherd",
			"minecraft:blade_pottery_sherd",
			"minecraft:brewer_pottery_sherd",
			"minecraft:burn_pottery_sherd",
			"minecraft:danger_pottery_sherd",
			"minecraft:explorer_pottery_sherd",
			"minecraft:flow_pottery_sherd",
			"minecraft:friend_pottery_sherd",
			"minecraft:guster_pottery_sherd",
			"minecraft:heart_pottery_sherd",
			"minecraft:heartbreak_pottery_sherd",
			"minecraft:howl_pottery_sherd",
			"minecraft:miner_pottery_sherd",
			"minecraft:mourner_pottery_sherd",
			"minecraft:plenty_pottery_sherd",
			"minecraft:prize_pottery_sherd",
			"minecraft:scrape_pottery_sherd",
			"minecraft:sheaf_pottery_sherd",
			"minecraft:shelter_pottery_sherd",
			"minecraft:skull_pottery_sherd",
			"minecraft:snort_pottery_sherd"
	};

	/**
	 * Neutral bands are 60, 28 and 10, with epic taking the last 2; lucky bands are 52, 31 and
	 * 13.5, leaving 3.5. For example, a neutral 95 passes common (95−60 = 35), then uncommon
	 * (35−28 = 7), and lands in rare.
	 */
	private static ItemStack rollOreLoot(ServerLevel level, Random random, boolean luckyProc) {
		double common = luckyProc ? 52.0D : 60.0D;
		double uncommon = luckyProc ? 31.0D : 28.0D;
		double rare = luckyProc ? 13.5D : 10.0D;
		double r = random.nextDouble() * 100.0D;

		if (r < common)
			return randomOreEntry(random, ORE_COMMON);

		r -= common;
		if (r < uncommon)
			return randomOreEntry(random, ORE_UNCOMMON);

		r -= uncommon;
		if (r < rare)
			return rollRareOre(level, random);

		return randomOreEntry(random, ORE_EPIC);
	}

	private static ItemStack rollRareOre(ServerLevel level, Random random) {
		// Seven equal slots: the four base entries, then template, enchanted book and sherd, each
		// with a 1 in 7 chance.
		int pick = random.nextInt(ORE_RARE_BASE.length + 3);
		if (pick < ORE_RARE_BASE.length)
			return ORE_RARE_BASE[pick].stack(random);

		if (pick == ORE_RARE_BASE.length)
			return randomIdStack(ARMOR_TEMPLATE_IDS, random, 1, 1, Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE);

		if (pick == ORE_RARE_BASE.length + 1)
			return randomEnchantBook(level, random);

		return randomIdStack(POTTERY_SHERD_IDS, random, 2, 4, Items.BRICK);
	}

	/**
	 * Applies one uniformly chosen registered enchantment; level is 1 + nextInt(max), so a maximum
	 * of 5 gives 1 to 5. An empty registry list or any exception returns the book with no
	 * enchantment.
	 */
	private static ItemStack randomEnchantBook(ServerLevel level, Random random) {
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, 1);
		try {
			java.util.List<net.minecraft.core.Holder.Reference<Enchantment>> enchantments = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).holders().toList();
			if (!enchantments.isEmpty()) {
				var ench = enchantments.get(random.nextInt(enchantments.size()));
				int max = Math.max(1, ench.value().getMaxLevel());
				int min = 1;
				int level2 = min + random.nextInt(max);
				net.minecraft.world.item.enchantment.EnchantmentHelper.updateEnchantments(book, mutable -> mutable.set(ench, level2));
			}
		} catch (Exception ignored) {
		}

		return book;
	}

	/**
	 * A null fallback becomes air. The fallback is kept when parsing throws or the lookup gives
	 * air.
	 */
	private static ItemStack randomIdStack(String[] ids, Random random, int min, int max, Item fallback) {
		String id = ids == null || ids.length == 0 ? "" : ids[random.nextInt(ids.length)];
		Item item = fallback == null ? Items.AIR : fallback;
		try {
			// The item registry returns air for an id with no entry, which is why air is treated
			// as not found.
			Item resolved = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
			if (resolved != null && resolved != Items.AIR)
				item = resolved;
		} catch (Exception ignored) {
		}

		return new ItemStack(item, rand(random, min, max));
	}

	/**
	 * A null or empty table yields a single coal.
	 */
	private static ItemStack randomOreEntry(Random random, OreEntry[] entries) {
		if (entries == null || entries.length == 0)
			return new ItemStack(Items.COAL, 1);

		return entries[random.nextInt(entries.length)].stack(random);
	}
}
