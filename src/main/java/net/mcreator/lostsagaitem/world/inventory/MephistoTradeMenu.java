/*
 * Runs a trading screen for a Mephisto mob. Each mob rolls eight trades once, from a shuffled
 * pool, and keeps them in its persistent data. The server menu loads them from there, and the
 * client gets them through the open-menu buffer that writeMenuData fills. A menu button sets the
 * selected index and fills the cost preview slot. The result slot is filled only while the trade
 * has stock left and the player holds enough cost items. Taking or shift-clicking the result
 * removes the cost from the inventory and counts the sale, and on the server writes the list back
 * to the mob. The selection and per-trade counts reach the client through data slots.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class MephistoTradeMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {

	/**
	 * Both constructors, the data slots and the saved list all assume exactly this many trades;
	 * writeMenuData always writes this many tags, padding with the fallback trade.
	 */
	public static final int TOTAL_TRADES = 8;

	private static final int RESULT_SLOT = 0;
	private static final int COST_SLOT = 1;

	/**
	 * Button ids 2000 to 2007 select trades 0 to 7; clickMenuButton also accepts the plain indices
	 * 0 to 7.
	 */
	private static final int SELECT_BUTTON_OFFSET = 2000;

	/**
	 * Key of the ListTag of trade compounds in the mob's persistent data, which
	 * ensureMephistoTrades, loadTradesFromNBT, reloadStoredTrades and saveTradesToNBT all read or
	 * write.
	 */
	private static final String TAG_TRADES = "MephistoTrades";

	/**
	 * Per-trade result modes that createResultStack switches on; any other value yields a plain
	 * stack of the result item.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_MEPHISTO_SWORD_PLUS_10 = 1;
	private static final int MODE_ENCHANTED_BOOK = 2;

	/**
	 * One entry is picked each time the pool is built, for the enchanted-book trade; only the
	 * key's location string is stored, and it is resolved again against the level's registry when
	 * the book is made.
	 */
	private static final ResourceKey<Enchantment>[] RANDOM_BOOK_ENCHANTS = new ResourceKey[] { ench("sharpness"), ench("smite"),
			ench("bane_of_arthropods"), ench("sweeping_edge"), ench("fire_aspect"), ench("looting"), ench("knockback"),
			ench("protection"), ench("fire_protection"), ench("blast_protection"), ench("projectile_protection"),
			ench("feather_falling"), ench("respiration"), ench("aqua_affinity"), ench("thorns"), ench("depth_strider"),
			ench("frost_walker"), ench("soul_speed"), ench("swift_sneak"), ench("efficiency"), ench("fortune"),
			ench("silk_touch"), ench("unbreaking"), ench("mending"), ench("power"), ench("punch"), ench("flame"),
			ench("infinity"), ench("luck_of_the_sea"), ench("lure"), ench("loyalty"), ench("impaling"), ench("riptide"),
			ench("channeling"), ench("quick_charge"), ench("multishot"), ench("piercing") };

	public final Map<String, Object> menuState = new HashMap<>();

	public final Level world;
	public final Player entity;

	public int x;
	public int y;
	public int z;

	/**
	 * -1 means nothing is selected; selectedTradeData mirrors it to the client, and every read
	 * checks the 0 to 7 range before indexing activeTrades.
	 */
	private int selectedTrade = -1;
	/**
	 * Null when the menu was opened without a mob or the entity id did not resolve; then
	 * stillValid always passes and saveTradesToNBT does nothing.
	 */
	private Entity boundEntity = null;

	public TradeDef[] activeTrades = new TradeDef[TOTAL_TRADES];

	private final Map<Integer, Slot> customSlots = new HashMap<>();

	private final SimpleContainer tradeContainer = new SimpleContainer(2) {

		public int getMaxStackSize() {
			return 1000000;
		}

	};

	private final DataSlot selectedTradeData = new DataSlot() {

		public int get() {
			return selectedTrade;
		}

		public void set(int value) {
			selectedTrade = value;
		}

	};

	/**
	 * Server-side constructor: it rolls trades if the mob has fewer than eight saved, then loads
	 * them; without a mob, all eight places hold the fallback trade.
	 */
	public MephistoTradeMenu(int id, Inventory inv, MobMephistoEntity mephisto) {
		super(LostSagaItemModMenus.MEPHISTO_TRADE.get(), id);

		this.entity = inv.player;
		this.world = inv.player.level();
		this.boundEntity = mephisto;

		if (mephisto != null) {
			this.x = mephisto.blockPosition().getX();
			this.y = mephisto.blockPosition().getY();
			this.z = mephisto.blockPosition().getZ();

			ensureMephistoTrades(mephisto);
			loadTradesFromNBT(mephisto);
		} else {
			createFallbackTrades();
		}

		setupSlotsAndData(inv);
	}

	/**
	 * Client constructor that reads the buffer from writeMenuData in the same order: block
	 * position, entity id, then up to eight trade compounds. It starts from fallback trades, so a
	 * tag that is missing, null or empty leaves the fallback in that place.
	 */
	public MephistoTradeMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.MEPHISTO_TRADE.get(), id);

		this.entity = inv.player;
		this.world = inv.player.level();
		createFallbackTrades();

		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();

			// The entity id is optional; without it boundEntity stays null.
			if (extraData.readableBytes() > 0) {
				boundEntity = world.getEntity(extraData.readVarInt());
			}

			for (int i = 0; i < TOTAL_TRADES; i++) {
				if (extraData.readableBytes() <= 0)
					break;

				CompoundTag tag = extraData.readNbt();
				if (tag != null && !tag.isEmpty()) {
					activeTrades[i] = TradeDef.fromTag(tag);
				}
			}
		}

		setupSlotsAndData(inv);
	}

	private static ResourceKey<Enchantment> ench(String id) {
		return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("minecraft", id));
	}

	/**
	 * Writes the position, the entity id, then exactly eight trade tags; the client constructor
	 * relies on this order and count.
	 */
	public static void writeMenuData(FriendlyByteBuf buf, MobMephistoEntity mephisto) {
		ensureMephistoTrades(mephisto);

		buf.writeBlockPos(mephisto.blockPosition());
		buf.writeVarInt(mephisto.getId());

		ListTag list = mephisto.getPersistentData().getList(TAG_TRADES, Tag.TAG_COMPOUND);

		for (int i = 0; i < TOTAL_TRADES; i++) {
			if (i < list.size()) {
				buf.writeNbt(list.getCompound(i));
			} else {
				buf.writeNbt(fallbackTrade().toTag());
			}
		}
	}

	/**
	 * Rolls trades only once per mob: a list that already has eight or more entries is kept as it
	 * is.
	 */
	public static void ensureMephistoTrades(MobMephistoEntity mephisto) {
		if (mephisto == null)
			return;

		ListTag list = mephisto.getPersistentData().getList(TAG_TRADES, Tag.TAG_COMPOUND);

		if (list.size() >= TOTAL_TRADES)
			return;

		// A shorter list is cleared and rolled anew, so its entries and their stock counts are
		// discarded.
		list.clear();

		// The seed mixes the mob's UUID, the game time and the wall clock, so different mobs or
		// rolls get different sets.
		Random random = new Random(mephisto.getUUID().getMostSignificantBits() ^ mephisto.level().getGameTime()
				^ System.currentTimeMillis());

		// The pool holds 24 trades, so after the shuffle the first eight are taken.
		List<TradeDef> pool = createTradePool(random);
		Collections.shuffle(pool, random);

		for (int i = 0; i < TOTAL_TRADES; i++) {
			if (i < pool.size()) {
				list.add(pool.get(i).toTag());
			} else {
				list.add(fallbackTrade().toTag());
			}
		}

		// Put back explicitly, since getList can hand back a new list that is not attached to the
		// compound when the key is missing.
		mephisto.getPersistentData().put(TAG_TRADES, list);
	}

	private static List<TradeDef> createTradePool(Random random) {
		List<TradeDef> pool = new ArrayList<>();

		pool.add(t(Items.NETHER_WART, 4, Items.EMERALD, 1, 10));
		pool.add(t(Items.GLOWSTONE, 1, LostSagaItemModItems.PESO.get(), 10, 10));
		// rand is inclusive at both ends: 36 + nextInt(13) gives 36 to 48.
		pool.add(t(Items.NETHERRACK, rand(random, 36, 48), Items.EMERALD, 1, 12));
		pool.add(t(Items.MAGMA_CREAM, 4, LostSagaItemModItems.PESO.get(), 20, 5));
		pool.add(t(Items.NETHERITE_INGOT, 1, LostSagaItemModItems.SOUL_STONE.get(), rand(random, 3, 5), 1));

		pool.add(t(Items.ANCIENT_DEBRIS, 4, Items.NETHERITE_SCRAP, 5, 4));

		pool.add(t(Items.NETHER_WART, 1, LostSagaItemModItems.LUNAR_BAIT.get(), 1, 12));
		pool.add(t(Items.GOLDEN_CARROT, 1, Items.EMERALD, 2, 12));
		pool.add(t(Items.NETHER_QUARTZ_ORE, 4, Items.EXPERIENCE_BOTTLE, 1, 12));

		pool.add(t(Items.EMERALD, 10, Items.MAGMA_BLOCK, 10, 3));
		pool.add(t(Items.SKELETON_SKULL, 1, Items.WITHER_SKELETON_SKULL, 1, 1));

		pool.add(t(LostSagaItemModItems.SOUL_STONE.get(), 5, Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1, 1));
		pool.add(t(LostSagaItemModItems.SOUL_STONE.get(), 3, Items.RIB_ARMOR_TRIM_SMITHING_TEMPLATE, 1, 1));
		pool.add(t(LostSagaItemModItems.SOUL_STONE_SHARD.get(), 4, LostSagaItemModItems.SOUL_STONE_SHARD.get(), 5, 4));

		pool.add(enchantBookTrade(random));

		pool.add(t(LostSagaItemModItems.SOUL_STONE.get(), 5, randomLostSagaBgm(random), 1, 1));
		pool.add(t(LostSagaItemModItems.SOUL_STONE.get(), 10, LostSagaItemModItems.GEAR_CHEST_25.get(), 1, 1));

		pool.add(t(LostSagaItemModItems.MINIATURE_TIME_GATE.get(), 1, Items.PIGLIN_HEAD, 1, 1));

		// Uses its own mode so that createResultStack tags the sword; stock starts at 0 and
		// maxStock 1 allows one sale.
		pool.add(new TradeDef(Items.NETHER_STAR, 1, LostSagaItemModItems.MEPHISTO_SWORD.get(), 1, 1, 0, MODE_MEPHISTO_SWORD_PLUS_10, "", 0));

		// Which cost the thunderbird summon trade uses is decided on each roll, so only one of the
		// two forms enters the pool.
		if (random.nextBoolean()) {
			pool.add(t(Items.NETHER_STAR, 1, LostSagaItemModItems.SUMMON_THUNDERBIRD_BOSS.get(), 1, 1));
		} else {
			pool.add(t(LostSagaItemModItems.SOUL_STONE.get(), 15, LostSagaItemModItems.SUMMON_THUNDERBIRD_BOSS.get(), 1, 1));
		}

		pool.add(t(Items.BLAZE_ROD, rand(random, 8, 12), LostSagaItemModItems.DEVK_GIFT_1.get(), 1, 1));
		pool.add(t(Items.BLAZE_ROD, rand(random, 15, 18), LostSagaItemModItems.DEVK_GIFT_2.get(), 1, 1));
		pool.add(t(Items.BLAZE_ROD, rand(random, 22, 32), LostSagaItemModItems.DEVK_GIFT_3.get(), 1, 1));

		pool.add(t(LostSagaItemModItems.DUCK_COIN.get(), rand(random, 1, 2), LostSagaItemModItems.MYSTERY_GIFT.get(), 1, 1));

		return pool;
	}

	private static TradeDef enchantBookTrade(Random random) {
		ResourceKey<Enchantment> key = RANDOM_BOOK_ENCHANTS[random.nextInt(RANDOM_BOOK_ENCHANTS.length)];
		// Any enchantment gets a level from 1 to 5; addStoredEnchantment later clamps to the same
		// 1 to 5 range, whatever the enchantment's own maximum.
		int level = rand(random, 1, 5);

		return new TradeDef(LostSagaItemModItems.SOUL_STONE.get(), 3, Items.ENCHANTED_BOOK, 1, 1, 0, MODE_ENCHANTED_BOOK,
				key.location().toString(), level);
	}

	private static Item randomLostSagaBgm(Random random) {
		Item[] pool = new Item[] { LostSagaItemModItems.WILD_WEST_BGM.get(), LostSagaItemModItems.WATER_PARK_BGM.get(),
				LostSagaItemModItems.KOREAN_PLACE_BGM.get(), LostSagaItemModItems.MATRIX_BGM.get(),
				LostSagaItemModItems.PIRATE_BAY_BGM.get(), LostSagaItemModItems.CUBE_BGM.get(),
				LostSagaItemModItems.BOOT_CAMP_BGM.get(), LostSagaItemModItems.CRYSTAL_RIFT_BGM.get() };

		return pool[random.nextInt(pool.length)];
	}

	private static int rand(Random random, int min, int max) {
		// Math.max(1, …) keeps the bound of nextInt positive: rand(r, 5, 3) gives 5 + nextInt(1) =
		// 5, so a max below min returns min.
		return min + random.nextInt(Math.max(1, max - min + 1));
	}

	private static TradeDef t(Item costItem, int costCount, Item resultItem, int resultCount, int maxStock) {
		return new TradeDef(costItem, costCount, resultItem, resultCount, maxStock, 0, MODE_NORMAL, "", 0);
	}

	private static TradeDef fallbackTrade() {
		// Used wherever a trade is missing: as padding in writeMenuData and ensureMephistoTrades,
		// and as the default in both constructors.
		return t(Items.DIRT, 1, Items.DIAMOND, 1, 8);
	}

	private void createFallbackTrades() {
		for (int i = 0; i < TOTAL_TRADES; i++) {
			activeTrades[i] = fallbackTrade();
		}
	}

	private void loadTradesFromNBT(MobMephistoEntity mephisto) {
		// Resets to fallback first, so places beyond a short saved list still hold a valid trade.
		createFallbackTrades();

		if (mephisto == null)
			return;

		ListTag list = mephisto.getPersistentData().getList(TAG_TRADES, Tag.TAG_COMPOUND);

		for (int i = 0; i < TOTAL_TRADES; i++) {
			if (i < list.size()) {
				activeTrades[i] = TradeDef.fromTag(list.getCompound(i));
			}
		}
	}

	// Another menu on the same entity may have saved since this one loaded, so its stock counts
	// are read into these trades.
	private void reloadStoredTrades() {
		// On the client the stock arrives through the data slots instead.
		if (world.isClientSide() || !(boundEntity instanceof MobMephistoEntity mephisto))
			return;
		ListTag list = mephisto.getPersistentData().getList(TAG_TRADES, Tag.TAG_COMPOUND);
		for (int i = 0; i < TOTAL_TRADES && i < list.size(); i++) {
			// Only the stock count is refreshed; the other fields of the loaded trade are kept.
			if (activeTrades[i] != null)
				activeTrades[i].stock = list.getCompound(i).getInt("Stock");
		}
	}

	/**
	 * Rewrites the whole list from activeTrades, so the last menu to save sets every trade it
	 * holds.
	 */
	private void saveTradesToNBT() {
		if (!(boundEntity instanceof MobMephistoEntity mephisto))
			return;

		ListTag list = new ListTag();

		for (int i = 0; i < TOTAL_TRADES; i++) {
			if (activeTrades[i] != null) {
				list.add(activeTrades[i].toTag());
			}
		}

		mephisto.getPersistentData().put(TAG_TRADES, list);
	}

	private void setupSlotsAndData(Inventory inv) {
		// Menu slot 0 is the result and slot 1 is the cost, matching RESULT_SLOT, COST_SLOT and
		// the container indices, which quickMoveStack relies on.
		this.addSlot(new ResultTradeSlot(tradeContainer, 0, 221, 42));
		this.addSlot(new CostSlot(tradeContainer, 1, 137, 42));

		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 9; ++col) {
				// Menu slots 2 to 28 map to inventory indices 9 to 35; for example, row 1, col 2
				// is inventory slot 20, drawn at x 144, y 102.
				this.addSlot(new Slot(inv, col + (row + 1) * 9, 108 + col * 18, 84 + row * 18));
			}
		}

		for (int col = 0; col < 9; ++col) {
			// Menu slots 29 to 37 are the hotbar, inventory indices 0 to 8.
			this.addSlot(new Slot(inv, col, 108 + col * 18, 142));
		}

		// Registered before the stock slots; server and client add data slots in the same order,
		// so data index 0 is the selection and 1 to 8 are the stocks.
		this.addDataSlot(selectedTradeData);

		// Sync each trade's stock to the client
		for (int i = 0; i < TOTAL_TRADES; i++) {
			final int index = i;

			this.addDataSlot(new DataSlot() {

				public int get() {
					// A null trade reports 0, and set ignores values for a null trade, so a sync
					// never writes into a missing entry.
					return activeTrades[index] != null ? activeTrades[index].stock : 0;
				}

				public void set(int value) {
					if (activeTrades[index] != null) {
						activeTrades[index].stock = value;
					}
				}

			});
		}
	}

	public int getSelectedTrade() {
		return selectedTrade;
	}

	// Accepts both offset button ids and plain trade indices
	public boolean clickMenuButton(Player player, int buttonId) {
		int tradeId = -1;

		// For example, 2003 selects trade 3 and 5 selects trade 5, while 2008 or 8 match neither
		// range and are rejected.
		if (buttonId >= SELECT_BUTTON_OFFSET && buttonId < SELECT_BUTTON_OFFSET + TOTAL_TRADES) {
			tradeId = buttonId - SELECT_BUTTON_OFFSET;
		} else if (buttonId >= 0 && buttonId < TOTAL_TRADES) {
			tradeId = buttonId;
		}

		if (tradeId < 0 || tradeId >= TOTAL_TRADES)
			return false;

		if (activeTrades[tradeId] == null)
			return false;

		this.selectedTrade = tradeId;

		// Refreshed at once so the cost and result slots show the new choice before the changes
		// are broadcast.
		refreshResultSlot();
		broadcastChanges();

		return true;
	}

	private void refreshResultSlot() {
		if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null) {
			tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
			tradeContainer.setItem(COST_SLOT, ItemStack.EMPTY);
			return;
		}

		TradeDef trade = activeTrades[selectedTrade];

		// The cost preview is shown even when the trade is sold out or unaffordable; only the
		// result slot is cleared then.
		tradeContainer.setItem(COST_SLOT, trade.createCostStack());

		if (trade.isSoldOut() || !hasCost(entity, trade)) {
			tradeContainer.setItem(RESULT_SLOT, ItemStack.EMPTY);
		} else {
			tradeContainer.setItem(RESULT_SLOT, trade.createResultStack(world));
		}
	}

	/**
	 * Adds up the counts of stacks whose item matches, ignoring components, across every slot the
	 * inventory reports, and returns as soon as the total reaches the cost. For example, a cost of
	 * 36 with stacks of 20 and 20 returns true on the second stack.
	 */
	private static boolean hasCost(Player player, TradeDef trade) {
		int found = 0;

		Inventory inv = player.getInventory();

		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack stack = inv.getItem(i);

			if (stack.isEmpty())
				continue;

			if (stack.getItem() == trade.costItem) {
				found += stack.getCount();

				if (found >= trade.costCount)
					return true;
			}
		}

		return false;
	}

	/**
	 * Checks the full amount first, so nothing is removed when the player is short, then shrinks
	 * matching stacks in slot order; with a cost of 36 and stacks of 20 and 20, the first stack is
	 * emptied and the second is left with 4.
	 */
	private static boolean consumeCost(Player player, TradeDef trade) {
		if (!hasCost(player, trade))
			return false;

		int remaining = trade.costCount;
		Inventory inv = player.getInventory();

		for (int i = 0; i < inv.getContainerSize(); i++) {
			if (remaining <= 0)
				break;

			ItemStack stack = inv.getItem(i);

			if (stack.isEmpty())
				continue;

			if (stack.getItem() == trade.costItem) {
				int take = Math.min(remaining, stack.getCount());
				stack.shrink(take);
				remaining -= take;
			}
		}

		return remaining <= 0;
	}

	/**
	 * alreadyTakenBySlot is true when the result slot has already handed its stack to the player,
	 * and false for shift-click, where the result is given here.
	 */
	private boolean completeTrade(Player player, ItemStack takenStack, boolean alreadyTakenBySlot) {
		if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null) {
			return false;
		}

		TradeDef trade = activeTrades[selectedTrade];

		if (trade.isSoldOut()) {
			return false;
		}

		// The cost is taken before the result is given, so a failed payment gives nothing.
		if (!consumeCost(player, trade)) {
			return false;
		}

		if (!alreadyTakenBySlot) {
			giveItem(player, trade.createResultStack(world));
		}

		// stock counts completed sales, and the trade is sold out once it reaches maxStock; the
		// trades with maxStock 1 sell once per mob.
		trade.stock++;

		if (!world.isClientSide()) {
			// Saved only on the server, where the persistent data is kept; the client learns the
			// new count through the stock data slot.
			saveTradesToNBT();
		}

		// The refresh after a sale clears the result slot if the trade has just sold out or the
		// player can no longer pay, and otherwise fills it again for the next purchase.
		refreshResultSlot();
		broadcastChanges();

		return true;
	}

	private void giveItem(Player player, ItemStack stack) {
		if (stack.isEmpty())
			return;

		// Whatever does not fit in the inventory is dropped at the player rather than lost.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
	}

	/**
	 * One trade: what it costs, what it gives, how often it has sold against its limit, and, for
	 * special modes, the enchantment id and level. toTag and fromTag use the same keys, so a trade
	 * round-trips through persistent data and the menu buffer.
	 */
	public static class TradeDef {

		public Item costItem;
		public int costCount;
		public Item resultItem;
		public int resultCount;
		public int maxStock;
		public int stock;

		public int resultMode;
		public String specialId;
		public int specialLevel;

		/**
		 * Clamps every field so that any input yields a usable trade: null items become dirt or
		 * diamond, counts and maxStock become at least 1, and stock, mode and level at least 0.
		 * This lets fromTag handle missing keys, which read as 0 or empty strings.
		 */
		public TradeDef(Item costItem, int costCount, Item resultItem, int resultCount, int maxStock, int stock,
				int resultMode, String specialId, int specialLevel) {
			this.costItem = costItem == null ? Items.DIRT : costItem;
			this.costCount = Math.max(1, costCount);

			this.resultItem = resultItem == null ? Items.DIAMOND : resultItem;
			this.resultCount = Math.max(1, resultCount);

			this.maxStock = Math.max(1, maxStock);
			this.stock = Math.max(0, stock);

			this.resultMode = Math.max(0, resultMode);
			this.specialId = specialId == null ? "" : specialId;
			this.specialLevel = Math.max(0, specialLevel);
		}

		public boolean isSoldOut() {
			return stock >= maxStock;
		}

		public static TradeDef fromTag(CompoundTag tag) {
			return new TradeDef(getItemSafe(tag.getString("CostId"), Items.DIRT), tag.getInt("CostCount"),
					getItemSafe(tag.getString("ResultId"), Items.DIAMOND), tag.getInt("ResultCount"),
					tag.getInt("MaxStock"), tag.getInt("Stock"), tag.getInt("ResultMode"), tag.getString("SpecialId"),
					tag.getInt("SpecialLevel"));
		}

		public CompoundTag toTag() {
			CompoundTag tag = new CompoundTag();

			tag.putString("CostId", BuiltInRegistries.ITEM.getKey(costItem).toString());
			tag.putInt("CostCount", costCount);
			tag.putString("ResultId", BuiltInRegistries.ITEM.getKey(resultItem).toString());
			tag.putInt("ResultCount", resultCount);
			tag.putInt("MaxStock", maxStock);
			tag.putInt("Stock", stock);

			tag.putInt("ResultMode", resultMode);
			tag.putString("SpecialId", specialId);
			tag.putInt("SpecialLevel", specialLevel);

			return tag;
		}

		public ItemStack createCostStack() {
			ItemStack stack = new ItemStack(costItem);
			stack.setCount(costCount);
			return stack;
		}

		public ItemStack createResultStack(Level world) {
			ItemStack stack = new ItemStack(resultItem);
			stack.setCount(resultCount);

			if (resultMode == MODE_MEPHISTO_SWORD_PLUS_10) {
				// Writes GearLevel 10 into the stack's custom data.
				CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("GearLevel", 10));
				return stack;
			}

			if (resultMode == MODE_ENCHANTED_BOOK) {
				// Book mode builds a fresh single enchanted book, ignoring resultItem and
				// resultCount.
				stack = new ItemStack(Items.ENCHANTED_BOOK);
				stack.setCount(1);
				// A stored level of 0 is treated as 1.
				addStoredEnchantment(world, stack, specialId, specialLevel <= 0 ? 1 : specialLevel);
				return stack;
			}

			return stack;
		}

		private static void addStoredEnchantment(Level world, ItemStack stack, String enchantId, int level) {
			// If the id is empty, cannot be parsed, or names no registered enchantment, the book
			// is returned with no enchantment.
			if (world == null || enchantId == null || enchantId.isEmpty())
				return;

			try {
				ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(enchantId));

				world.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(key).ifPresent(holder -> EnchantmentHelper
						.updateEnchantments(stack, mutable -> mutable.set(holder, Math.max(1, Math.min(5, level)))));
			} catch (Exception ignored) {
			}
		}

		private static Item getItemSafe(String id, Item fallback) {
			if (id == null || id.isEmpty())
				return fallback;

			try {
				Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
				// An unknown id resolves to air in the item registry, so it also maps to the
				// fallback.
				return item == null || item == Items.AIR ? fallback : item;
			} catch (Exception ignored) {
				return fallback;
			}
		}

	}

	/**
	 * Display-only slot: the player can neither put items into the cost preview nor take them out.
	 */
	private class CostSlot extends Slot {

		public CostSlot(SimpleContainer container, int index, int x, int y) {
			super(container, index, x, y);
		}

		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		public boolean mayPickup(Player player) {
			return false;
		}

	}

	private class ResultTradeSlot extends Slot {

		public ResultTradeSlot(SimpleContainer container, int index, int x, int y) {
			super(container, index, x, y);
		}

		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		public boolean mayPickup(Player player) {
			// Runs before each pickup check, so a trade sold out through another menu on the same
			// mob is seen as sold out here.
			reloadStoredTrades();

			if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null)
				return false;

			TradeDef trade = activeTrades[selectedTrade];

			return !trade.isSoldOut() && hasCost(player, trade);
		}

		public void onTake(Player player, ItemStack stack) {
			// Payment and the stock update happen after the slot has moved the result to the
			// player.
			completeTrade(player, stack, true);
			super.onTake(player, stack);
		}

	}

	public boolean stillValid(Player player) {
		if (boundEntity != null) {
			// Use is limited to within 8 blocks (a squared distance of 64) of a living mob; a menu
			// with no bound mob stays open.
			return boundEntity.isAlive() && player.distanceToSqr(boundEntity) <= 64.0D;
		}

		return true;
	}

	// Shift-clicking the result slot performs the trade directly into the player's inventory
	public ItemStack quickMoveStack(Player player, int index) {
		// Any other slot index returns empty, so shift-clicking inventory or cost slots moves
		// nothing.
		if (index == RESULT_SLOT) {
			if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || activeTrades[selectedTrade] == null)
				return ItemStack.EMPTY;

			TradeDef trade = activeTrades[selectedTrade];
			// Built before the trade, so the returned stack describes what was given;
			// completeTrade adds the actual item through giveItem.
			ItemStack result = trade.createResultStack(world);

			if (completeTrade(player, ItemStack.EMPTY, false)) {
				return result;
			}
		}

		return ItemStack.EMPTY;
	}

	/**
	 * A read-only view, so callers cannot change the map.
	 */
	public Map<Integer, Slot> getSlots() {
		return Collections.unmodifiableMap(customSlots);
	}

	public Map<String, Object> getMenuState() {
		return menuState;
	}

}
