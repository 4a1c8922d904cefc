package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The Maid's trade pools. bar1 holds the exclusive trades, bar2 the structure compasses, bar3
 * the items and bar4 the blocks; MaidTradeMenu rolls 2, 1, 3 and 2 trades from them. Each pool is
 * its default entries followed by the entries added with /maidtrade. Added entries live only in
 * memory until the server stops, and only they can be deleted again.
 */
public class MaidTradeRuntimePool {

	/**
	 * Stock limits per rolled trade. Entries added by command take the limit of their bar.
	 */
	private static final int EXCLUSIVE_STOCK = 1;
	private static final int ITEM_STOCK = 3;
	private static final int BLOCK_STOCK = 3;
	private static final int COMPASS_STOCK = 1;

	private static final List<PoolEntry> DEFAULT_EXCLUSIVE = List.of(
			new PoolEntry("lost_saga_item:gear_chest_10", 1, 1, 100, 120, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:enhance_card_50", 1, 2, 30, 50, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:enhance_card_75", 1, 1, 50, 90, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:soul_stone", 1, 3, 100, 300, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:dimensional_shard", 30, 120, 30, 80, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:lunar_bait", 1, 8, 20, 40, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:dwarf_potion", 1, 2, 40, 70, EXCLUSIVE_STOCK, false),
			new PoolEntry("lost_saga_item:medal_chest", 1, 1, 150, 250, EXCLUSIVE_STOCK, false)
	);

	private static final List<PoolEntry> DEFAULT_ITEMS = List.of(
			new PoolEntry("minecraft:diamond", 2, 6, 20, 30, ITEM_STOCK, false),
			new PoolEntry("minecraft:emerald", 4, 12, 20, 30, ITEM_STOCK, false),
			new PoolEntry("minecraft:golden_apple", 1, 3, 20, 40, ITEM_STOCK, false),
			new PoolEntry("minecraft:experience_bottle", 4, 16, 10, 30, ITEM_STOCK, false),
			new PoolEntry("minecraft:ender_pearl", 4, 8, 15, 25, ITEM_STOCK, false),
			new PoolEntry("minecraft:name_tag", 1, 1, 15, 25, ITEM_STOCK, false),
			new PoolEntry("minecraft:saddle", 1, 1, 20, 30, ITEM_STOCK, false),
			new PoolEntry("minecraft:bread", 8, 16, 10, 20, ITEM_STOCK, false),
			new PoolEntry("minecraft:lapis_lazuli", 12, 24, 20, 30, ITEM_STOCK, false)
	);

	private static final List<PoolEntry> DEFAULT_BLOCKS = List.of(
			new PoolEntry("minecraft:diamond_block", 1, 2, 90, 150, BLOCK_STOCK, false),
			new PoolEntry("minecraft:iron_block", 4, 8, 20, 40, BLOCK_STOCK, false),
			new PoolEntry("minecraft:gold_block", 2, 6, 30, 50, BLOCK_STOCK, false),
			new PoolEntry("minecraft:emerald_block", 1, 3, 60, 100, BLOCK_STOCK, false),
			new PoolEntry("minecraft:obsidian", 8, 16, 20, 30, BLOCK_STOCK, false),
			new PoolEntry("minecraft:crying_obsidian", 4, 8, 20, 30, BLOCK_STOCK, false),
			new PoolEntry("minecraft:packed_ice", 16, 32, 10, 20, BLOCK_STOCK, false),
			new PoolEntry("minecraft:white_wool", 16, 32, 10, 20, BLOCK_STOCK, false)
	);

	/**
	 * Vanilla Overworld structures, so every compass has something to point at.
	 */
	private static final List<CompassEntry> DEFAULT_COMPASSES = List.of(
			new CompassEntry("Village", "minecraft:village_plains", 30, 60, false),
			new CompassEntry("Pillager Outpost", "minecraft:pillager_outpost", 40, 70, false),
			new CompassEntry("Woodland Mansion", "minecraft:mansion", 80, 140, false),
			new CompassEntry("Ancient City", "minecraft:ancient_city", 100, 160, false),
			new CompassEntry("Trial Chambers", "minecraft:trial_chambers", 80, 130, false),
			new CompassEntry("Desert Pyramid", "minecraft:desert_pyramid", 40, 80, false),
			new CompassEntry("Jungle Pyramid", "minecraft:jungle_pyramid", 40, 80, false),
			new CompassEntry("Ocean Monument", "minecraft:monument", 60, 110, false),
			new CompassEntry("Shipwreck", "minecraft:shipwreck", 30, 60, false)
	);

	private static final List<PoolEntry> CUSTOM_EXCLUSIVE = new ArrayList<>();
	private static final List<PoolEntry> CUSTOM_ITEMS = new ArrayList<>();
	private static final List<PoolEntry> CUSTOM_BLOCKS = new ArrayList<>();
	private static final List<CompassEntry> CUSTOM_COMPASSES = new ArrayList<>();

	/**
	 * One item entry. Amount and price are rolled inclusive of both ends.
	 */
	public static class PoolEntry {
		public final String itemId;
		public final int minAmount;
		public final int maxAmount;
		public final int minPrice;
		public final int maxPrice;
		public final int maxStock;
		public final boolean custom;

		public PoolEntry(String itemId, int minAmount, int maxAmount, int minPrice, int maxPrice, int maxStock, boolean custom) {
			this.itemId = itemId;
			this.minAmount = minAmount;
			this.maxAmount = maxAmount;
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
			this.maxStock = maxStock;
			this.custom = custom;
		}

		public RolledTrade roll(Random random) {
			return new RolledTrade(rollRange(random, minPrice, maxPrice), getItemSafe(itemId), rollRange(random, minAmount, maxAmount), maxStock, false, "", "");
		}
	}

	/**
	 * One structure compass. The rolled trade sells a single compass; the menu locates the
	 * structure when the compass is handed over.
	 */
	public static class CompassEntry {
		public final String name;
		public final String structureId;
		public final int minPrice;
		public final int maxPrice;
		public final boolean custom;

		public CompassEntry(String name, String structureId, int minPrice, int maxPrice, boolean custom) {
			this.name = name;
			this.structureId = structureId;
			this.minPrice = minPrice;
			this.maxPrice = maxPrice;
			this.custom = custom;
		}

		public RolledTrade roll(Random random) {
			return new RolledTrade(rollRange(random, minPrice, maxPrice), Items.COMPASS, 1, COMPASS_STOCK, true, name, structureId);
		}
	}

	/**
	 * A trade after rolling, as MaidTradeMenu stores it. The cost item is always Peso.
	 */
	public static class RolledTrade {
		public final int price;
		public final Item item;
		public final int amount;
		public final int maxStock;
		public final boolean compass;
		public final String compassName;
		public final String structureId;

		public RolledTrade(int price, Item item, int amount, int maxStock, boolean compass, String compassName, String structureId) {
			this.price = price;
			this.item = item;
			this.amount = amount;
			this.maxStock = maxStock;
			this.compass = compass;
			this.compassName = compassName;
			this.structureId = structureId;
		}
	}

	private static int rollRange(Random random, int min, int max) {
		// Both ends are inclusive. When max is not above min, min is returned.
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}

	public static List<PoolEntry> exclusivePool() {
		return joined(DEFAULT_EXCLUSIVE, CUSTOM_EXCLUSIVE);
	}

	public static List<PoolEntry> itemPool() {
		return joined(DEFAULT_ITEMS, CUSTOM_ITEMS);
	}

	public static List<PoolEntry> blockPool() {
		return joined(DEFAULT_BLOCKS, CUSTOM_BLOCKS);
	}

	public static List<CompassEntry> compassPool() {
		return joined(DEFAULT_COMPASSES, CUSTOM_COMPASSES);
	}

	/**
	 * Keeps only the compasses whose structure exists in this level's registry, so a structure
	 * from a mod that is not installed is never sold. If none is left, the whole pool is used.
	 */
	public static List<CompassEntry> compassPool(ServerLevel level) {
		List<CompassEntry> all = compassPool();
		List<CompassEntry> valid = new ArrayList<>();
		var structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		for (CompassEntry entry : all) {
			ResourceLocation id = ResourceLocation.tryParse(entry.structureId);
			if (id != null && structures.containsKey(id))
				valid.add(entry);
		}
		return valid.isEmpty() ? all : valid;
	}

	/**
	 * Returns air for an empty, malformed or unknown id, so an old saved trade never breaks the
	 * menu.
	 */
	public static Item getItemSafe(String id) {
		if (id == null || id.isEmpty())
			return Items.AIR;
		ResourceLocation rl = ResourceLocation.tryParse(id);
		if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl))
			return Items.AIR;
		return BuiltInRegistries.ITEM.get(rl);
	}

	/**
	 * Adds or replaces the custom entry for this item in bar1, bar3 or bar4. Swapped bounds are
	 * put in order. Fails for another bar or an item id that is not registered.
	 */
	public static boolean addItem(String bar, String item, int minAmount, int maxAmount, int minPrice, int maxPrice) {
		List<PoolEntry> custom = customPool(bar);
		if (custom == null)
			return false;
		String id = normalizeItemId(item);
		if (id == null)
			return false;
		int stock = "bar1".equals(normalizeBar(bar)) ? EXCLUSIVE_STOCK : ("bar3".equals(normalizeBar(bar)) ? ITEM_STOCK : BLOCK_STOCK);
		custom.removeIf(e -> e.itemId.equals(id));
		custom.add(new PoolEntry(id, Math.min(minAmount, maxAmount), Math.max(minAmount, maxAmount), Math.min(minPrice, maxPrice), Math.max(minPrice, maxPrice), stock, true));
		return true;
	}

	/**
	 * Removes a custom entry only; default entries stay.
	 */
	public static boolean deleteItem(String bar, String item) {
		List<PoolEntry> custom = customPool(bar);
		if (custom == null)
			return false;
		String id = normalizeItemId(item);
		return id != null && custom.removeIf(e -> e.itemId.equals(id));
	}

	/**
	 * Adds or replaces the custom compass with this name. Fails for a malformed structure id.
	 */
	public static boolean addCompass(String name, String structure, int minPrice, int maxPrice) {
		if (name == null || name.isEmpty())
			return false;
		ResourceLocation id = ResourceLocation.tryParse(structure);
		if (id == null)
			return false;
		CUSTOM_COMPASSES.removeIf(e -> e.name.equalsIgnoreCase(name));
		CUSTOM_COMPASSES.add(new CompassEntry(name, id.toString(), Math.min(minPrice, maxPrice), Math.max(minPrice, maxPrice), true));
		return true;
	}

	public static boolean deleteCompass(String name) {
		return CUSTOM_COMPASSES.removeIf(e -> e.name.equalsIgnoreCase(name));
	}

	/**
	 * One line per entry of the bar, defaults first. An unknown bar gives one line naming the
	 * valid bars.
	 */
	public static List<String> list(String bar) {
		List<String> lines = new ArrayList<>();
		String b = normalizeBar(bar);
		if ("bar2".equals(b)) {
			for (CompassEntry e : compassPool())
				lines.add(e.name + " -> " + e.structureId + " | price " + e.minPrice + "-" + e.maxPrice + (e.custom ? " [custom]" : ""));
			return lines;
		}
		List<PoolEntry> pool = "bar1".equals(b) ? exclusivePool() : ("bar3".equals(b) ? itemPool() : ("bar4".equals(b) ? blockPool() : null));
		if (pool == null) {
			lines.add("Unknown bar: " + bar + ". Use bar1, bar2, bar3, or bar4.");
			return lines;
		}
		for (PoolEntry e : pool)
			lines.add(e.itemId + " | amount " + e.minAmount + "-" + e.maxAmount + " | price " + e.minPrice + "-" + e.maxPrice + " | stock " + e.maxStock + (e.custom ? " [custom]" : ""));
		return lines;
	}

	private static List<PoolEntry> customPool(String bar) {
		String b = normalizeBar(bar);
		if ("bar1".equals(b))
			return CUSTOM_EXCLUSIVE;
		if ("bar3".equals(b))
			return CUSTOM_ITEMS;
		if ("bar4".equals(b))
			return CUSTOM_BLOCKS;
		return null;
	}

	private static String normalizeBar(String bar) {
		return bar == null ? "" : bar.toLowerCase();
	}

	/**
	 * The command reads the item as a single word, which cannot hold a colon, so a bare path is
	 * looked up as minecraft: first and then as lost_saga_item:. Air and unknown ids give null.
	 */
	private static String normalizeItemId(String item) {
		ResourceLocation rl = item == null ? null : ResourceLocation.tryParse(item);
		if (rl != null && !BuiltInRegistries.ITEM.containsKey(rl) && !item.contains(":"))
			rl = ResourceLocation.tryParse("lost_saga_item:" + item);
		if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl))
			return null;
		if (BuiltInRegistries.ITEM.get(rl) == Items.AIR)
			return null;
		return rl.toString();
	}

	private static <T> List<T> joined(List<T> defaults, List<T> custom) {
		List<T> out = new ArrayList<>(defaults);
		out.addAll(custom);
		return out;
	}
}
