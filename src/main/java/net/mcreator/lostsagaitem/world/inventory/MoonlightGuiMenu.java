/*
 * Serves as the server-backed menu for a fishing storage screen, mirroring one player's fish grid,
 * sale previews, bait counts, level and auto-fishing state to the client. The constructor adds
 * slots in a fixed order (50 locked grid slots, 3 locked preview slots, 5 upgrade slots, 36 player
 * inventory slots), and quickMoveStack relies on those index ranges. On the server,
 * broadcastChanges re-copies grid and preview stacks from FishStorageData, while 17 data slots
 * read live values that the client stores in its own fields. Upgrade items persist in the player's
 * persistent data: loaded at construction, re-saved on upgrade container changes and on close,
 * with rule-breaking items returned to the player. Buttons drive selling, bait choice and
 * auto-fishing, and closing stops selling and auto-fishing.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.FishLevelSystem;
import net.mcreator.lostsagaitem.FishStorageData;
import net.mcreator.lostsagaitem.MoonlightAutoFishingHandler;
import net.mcreator.lostsagaitem.MoonlightSellVerificationNetwork;
import net.mcreator.lostsagaitem.MoonlightUpgradeData;
import net.mcreator.lostsagaitem.init.MoonlightCustomMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MoonlightGuiMenu extends AbstractContainerMenu {
	/**
	 * Button ids arrive through clickMenuButton; only these five are handled and any other id
	 * yields false.
	 */
	public static final int BUTTON_SELL_STOP = 200;
	public static final int BUTTON_SELECT_WORM = 202;
	public static final int BUTTON_SELECT_LUNAR = 203;
	public static final int BUTTON_STOP_SELL_ONLY = 204;
	public static final int BUTTON_FISHING = 205;

	public static final int GRID_COLS = 10;
	public static final int GRID_ROWS = 5;
	/**
	 * 10 × 5 = 50 grid slots, so grid slots occupy menu indices 0 to 49 and the first preview slot
	 * lands at 50.
	 */
	public static final int GRID_SLOTS = GRID_COLS * GRID_ROWS;
	public static final int GRID_X = 6;
	public static final int GRID_Y = 8;
	public static final int SLOT_SIZE = 25;

	/**
	 * Menu indices of the three preview slots, which directly follow the grid because
	 * addPreviewSlots runs right after addFishSlots.
	 */
	public static final int PREVIEW_LEFT_SLOT = 50;
	public static final int PREVIEW_CENTER_SLOT = 51;
	public static final int PREVIEW_RIGHT_SLOT = 52;

	public static final int UPGRADE_SLOT_COUNT = 5;
	public static final int UPGRADE_OVERLAY_SLOT_X = 43;
	public static final int UPGRADE_OVERLAY_SLOT_Y = 20;
	public static final int PLAYER_INV_X = 8;
	public static final int PLAYER_INV_Y = 84;
	public static final int HOTBAR_Y = 142;

	/**
	 * Derived menu index ranges: upgrade slots start at 53, player slots at 58, and the end bound
	 * 94 is exclusive; these hold only while the constructor adds slots in its current order.
	 */
	private static final int UPGRADE_SLOT_START = GRID_SLOTS + 3;
	private static final int PLAYER_SLOT_START = UPGRADE_SLOT_START + UPGRADE_SLOT_COUNT;
	private static final int PLAYER_SLOT_END = PLAYER_SLOT_START + 36;

	public final Level world;
	public final Player entity;
	public int x, y, z;

	/**
	 * Per-menu containers: grid and preview contents are refilled from FishStorageData on the
	 * server and reach the client through normal slot sync.
	 */
	private final SimpleContainer fishContainer = new SimpleContainer(GRID_SLOTS);
	private final SimpleContainer previewContainer = new SimpleContainer(3);
	private final SimpleContainer upgradeContainer = new SimpleContainer(UPGRADE_SLOT_COUNT);
	/**
	 * While true, saveUpgradeData returns without writing, so a container that is only partly
	 * rebuilt is never persisted.
	 */
	private boolean loading = false;

	/**
	 * Client-side mirrors written by the DataSlot setters; on the server they keep these defaults,
	 * so the getters below only carry real values on the client. The defaults (level 1, 100 xp
	 * needed, 20 active slots) are what the screen sees before the first sync.
	 */
	private int sellingClient = 0;
	private int timerClient = 0;
	private int rollIndexClient = 0;
	private int lastRankIndexClient = 0;
	private int lastPesoClient = 0;
	private int lastDoubleClient = 0;
	private int animRankIndexClient = 0;
	private int animPesoClient = 0;
	private int animDoubleClient = 0;
	private int fishLevelClient = 1;
	private int fishXpClient = 0;
	private int fishXpNeedClient = 100;
	private int activeSlotsClient = 20;
	private int wormClient = 0;
	private int lunarClient = 0;
	private int selectedBaitClient = 0;
	private int autoStateClient = 0;


	public MoonlightGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super((MenuType) MoonlightCustomMenus.MOONLIGHT_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();

		// A block position is packed into one long of 8 bytes; with less data, x, y and z stay 0.
		if (extraData != null && extraData.readableBytes() >= 8) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}

		addFishSlots();
		addPreviewSlots();
		// Upgrade stacks are placed into the container before its slots are added.
		loadUpgradeData();
		addUpgradeSlots();
		addPlayerInventory(inv);
		addDataSlots();

		// Only the server fills grid and preview stacks here; the client receives them through
		// slot sync.
		if (!world.isClientSide()) {
			refreshContainersFromData();
		}
	}

	private void addFishSlots() {
		for (int i = 0; i < GRID_SLOTS; i++) {
			// Locked slots sit far off-screen, so they are not positioned for normal drawing or
			// clicking; their stacks are read through getFishSlot.
			this.addSlot(new LockedSlot(fishContainer, i, -1000, -1000));
		}
	}

	private void addPreviewSlots() {
		this.addSlot(new LockedSlot(previewContainer, 0, -1000, -1000));
		this.addSlot(new LockedSlot(previewContainer, 1, -1000, -1000));
		this.addSlot(new LockedSlot(previewContainer, 2, -1000, -1000));
	}

	private void addUpgradeSlots() {
		for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
			// Upgrade slots step 18 pixels apart from x 43, giving 43, 61, 79, 97 and 115 at y 20.
			this.addSlot(new MoonlightUpgradeSlot(this, upgradeContainer, i, UPGRADE_OVERLAY_SLOT_X + i * 18, UPGRADE_OVERLAY_SLOT_Y));
		}
	}

	private void addPlayerInventory(Inventory inv) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory index col + row * 9 + 9 covers the main inventory 9 to 35, so these
				// become menu indices 58 to 84 and the hotbar that follows takes 85 to 93.
				this.addSlot(new Slot(inv, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			this.addSlot(new Slot(inv, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
		}
	}

	/**
	 * Each data slot reads the live value on the server and stores what arrives on the client;
	 * because the constructor runs on both sides, the order of addDataSlot calls fixes the ids and
	 * must match. Vanilla syncs these values as 16-bit shorts, so only values inside that range
	 * arrive unchanged.
	 */
	private void addDataSlots() {
		this.addDataSlot(new DataSlot() {
			// Booleans travel as 1 or 0 and are read back by comparing to 1.
			@Override public int get() { return world.isClientSide() ? sellingClient : (FishStorageData.isSelling(entity) ? 1 : 0); }
			@Override public void set(int value) { sellingClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? timerClient : FishStorageData.getSellTimer(entity); }
			@Override public void set(int value) { timerClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? rollIndexClient : FishStorageData.getRollIndex(entity); }
			@Override public void set(int value) { rollIndexClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? lastRankIndexClient : FishStorageData.getLastRankIndex(entity); }
			@Override public void set(int value) { lastRankIndexClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? lastPesoClient : FishStorageData.getLastPeso(entity); }
			@Override public void set(int value) { lastPesoClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? lastDoubleClient : (FishStorageData.isLastDouble(entity) ? 1 : 0); }
			@Override public void set(int value) { lastDoubleClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? animRankIndexClient : FishStorageData.getAnimationRankIndex(entity); }
			@Override public void set(int value) { animRankIndexClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? animPesoClient : FishStorageData.getAnimationPeso(entity); }
			@Override public void set(int value) { animPesoClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? animDoubleClient : (FishStorageData.isAnimationDouble(entity) ? 1 : 0); }
			@Override public void set(int value) { animDoubleClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? fishLevelClient : FishLevelSystem.getLevel(entity); }
			@Override public void set(int value) { fishLevelClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? fishXpClient : FishLevelSystem.getXp(entity); }
			@Override public void set(int value) { fishXpClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			// Xp needed is recomputed from the current level on every sync, so a level-up updates
			// both values together.
			@Override public int get() { return world.isClientSide() ? fishXpNeedClient : FishLevelSystem.xpNeededForLevel(FishLevelSystem.getLevel(entity)); }
			@Override public void set(int value) { fishXpNeedClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			// Capacity is capped at the 50-slot grid, so capacity above that is not reported to
			// the client.
			@Override public int get() { return world.isClientSide() ? activeSlotsClient : Math.min(GRID_SLOTS, FishStorageData.getCapacity(entity)); }
			@Override public void set(int value) { activeSlotsClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? wormClient : FishStorageData.getWorm(entity); }
			@Override public void set(int value) { wormClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? lunarClient : FishStorageData.getLunar(entity); }
			@Override public void set(int value) { lunarClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? selectedBaitClient : FishStorageData.getSelectedBait(entity); }
			@Override public void set(int value) { selectedBaitClient = value; }
		});

		this.addDataSlot(new DataSlot() {
			@Override public int get() { return world.isClientSide() ? autoStateClient : MoonlightAutoFishingHandler.getState(entity); }
			@Override public void set(int value) { autoStateClient = value; }
		});
	}

	/**
	 * Runs before every server sync; for each of the 50 indices it copies FishStorageData's stack,
	 * so the grid shows whatever storage holds at that moment.
	 */
	private void refreshContainersFromData() {
		for (int i = 0; i < GRID_SLOTS; i++) {
			fishContainer.setItem(i, FishStorageData.getFishStack(entity, i));
		}
		previewContainer.setItem(0, FishStorageData.getLastSold(entity));
		previewContainer.setItem(1, FishStorageData.getCurrentPreview(entity));
		previewContainer.setItem(2, FishStorageData.getNextPreview(entity));
	}

	/**
	 * Rebuilds upgrade slots from the saved list, forcing each stack to count 1. An entry is kept
	 * only if its slot is below both the unlocked count and 5, the item is an upgrade, its copy
	 * limit is not yet reached and the slot is still empty; otherwise the item goes back to the
	 * player. Example: two saved entries of one item with a limit of 1 keep the first and return
	 * the second. Saving afterwards drops rejected entries from the list, so they are not returned
	 * again on the next open.
	 */
	private void loadUpgradeData() {
		loading = true;
		for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
			// Cleared on both sides; the client then waits for slot sync to fill these slots.
			upgradeContainer.setItem(i, ItemStack.EMPTY);
		}

		if (!world.isClientSide()) {
			// Type 10 is the compound tag id, so entries of any other type are skipped by getList.
			ListTag list = entity.getPersistentData().getList("LsFish_MoonlightUpgradeItems", 10);
			Map<Item, Integer> copies = new HashMap<>();
			int unlocked = MoonlightUpgradeData.getUnlockedSlotCount(entity);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag entry = list.getCompound(i);
				int slot = entry.getInt("Slot");
				ItemStack stack = ItemStack.parseOptional(entity.registryAccess(), entry.getCompound("Stack"));
				if (!stack.isEmpty()) {
					stack.setCount(1);
					boolean validSlot = slot >= 0 && slot < unlocked && slot < UPGRADE_SLOT_COUNT;
					boolean validItem = MoonlightUpgradeData.isUpgradeItem(stack);
					int used = validItem ? copies.getOrDefault(stack.getItem(), 0) : 0;
					int max = validItem ? MoonlightUpgradeData.getMaxCopies(stack.getItem()) : 0;
					boolean validCopy = validItem && used < max;
					boolean emptyTarget = validSlot && upgradeContainer.getItem(slot).isEmpty();
					if (validSlot && validCopy && emptyTarget) {
						upgradeContainer.setItem(slot, stack);
						copies.put(stack.getItem(), used + 1);
					} else {
						returnRejectedUpgrade(stack);
					}
				}
			}
		}
		loading = false;
		if (!world.isClientSide()) saveUpgradeData();
	}

	/**
	 * Inventory.add shrinks the copy by what it inserts, so whatever remains when add fails is
	 * dropped at the player.
	 */
	private void returnRejectedUpgrade(ItemStack stack) {
		if (stack == null || stack.isEmpty() || world.isClientSide()) return;
		ItemStack copy = stack.copy();
		if (!entity.getInventory().add(copy) && !copy.isEmpty()) entity.drop(copy, false);
	}

	/**
	 * Walks all 5 slots in order, clearing and returning any item in a locked slot, any
	 * non-upgrade item, or any copy past its item's limit, then writes the rest as single-count
	 * entries. Example: slots 0 and 1 hold the same item with a limit of 1, so slot 1 is cleared
	 * and returned and only slot 0 is saved.
	 */
	private void saveUpgradeData() {
		if (world.isClientSide() || loading) return;
		ListTag list = new ListTag();
		Map<Item, Integer> copies = new HashMap<>();
		int unlocked = MoonlightUpgradeData.getUnlockedSlotCount(entity);
		for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
			ItemStack stack = upgradeContainer.getItem(i);
			if (stack == null || stack.isEmpty()) continue;
			if (i >= unlocked || !MoonlightUpgradeData.isUpgradeItem(stack)) {
				upgradeContainer.setItem(i, ItemStack.EMPTY);
				returnRejectedUpgrade(stack);
				continue;
			}
			Item item = stack.getItem();
			int used = copies.getOrDefault(item, 0);
			int max = MoonlightUpgradeData.getMaxCopies(item);
			if (used >= max) {
				upgradeContainer.setItem(i, ItemStack.EMPTY);
				returnRejectedUpgrade(stack);
				continue;
			}
			ItemStack one = stack.copy();
			one.setCount(1);
			copies.put(item, used + 1);
			CompoundTag entry = new CompoundTag();
			entry.putInt("Slot", i);
			entry.put("Stack", one.saveOptional(entity.registryAccess()));
			list.add(entry);
		}
		entity.getPersistentData().put("LsFish_MoonlightUpgradeItems", list);
	}

	/**
	 * Counts matching items in the other slots only, so the stack already in the target slot never
	 * counts against itself. Example: with a limit of 2 and two copies installed elsewhere,
	 * placement is refused.
	 */
	private boolean canPlaceUpgradeAt(int slotIndex, ItemStack stack) {
		if (!isUpgradeSlotUnlocked(slotIndex)) return false;
		if (!MoonlightUpgradeData.isUpgradeItem(stack)) return false;
		Item item = stack.getItem();
		int count = 0;
		for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
			if (i == slotIndex) continue;
			ItemStack installed = upgradeContainer.getItem(i);
			if (!installed.isEmpty() && installed.getItem() == item) count++;
		}
		return count < MoonlightUpgradeData.getMaxCopies(item);
	}

	@Override
	public void slotsChanged(Container container) {
		super.slotsChanged(container);
		// Upgrade changes are saved at once, so a crash or disconnect does not lose items moved
		// into or out of these slots.
		if (container == upgradeContainer) saveUpgradeData();
	}

	@Override
	public void broadcastChanges() {
		// Storage is copied into the containers before the parent compares slots, so changes reach
		// the client in the same sync.
		if (!world.isClientSide()) refreshContainersFromData();
		super.broadcastChanges();
	}

	public boolean isSelling() { return sellingClient == 1; }
	public int getSellTimer() { return timerClient; }
	public int getRollIndex() { return rollIndexClient; }
	public int getLastRankIndex() { return lastRankIndexClient; }
	public int getLastPeso() { return lastPesoClient; }
	public boolean isLastDouble() { return lastDoubleClient == 1; }
	public int getAnimationRankIndex() { return animRankIndexClient; }
	public int getAnimationPeso() { return animPesoClient; }
	public boolean isAnimationDouble() { return animDoubleClient == 1; }
	/**
	 * These getters clamp synced values for display: level and xp needed are at least 1, counts
	 * are at least 0, and active slots stay within 0 to 50.
	 */
	public int getFishLevel() { return Math.max(1, fishLevelClient); }
	public int getFishXp() { return Math.max(0, fishXpClient); }
	public int getFishXpNeed() { return Math.max(1, fishXpNeedClient); }
	public int getActiveSlots() { return Math.max(0, Math.min(GRID_SLOTS, activeSlotsClient)); }
	public int getWormCount() { return Math.max(0, wormClient); }
	public int getLunarCount() { return Math.max(0, lunarClient); }
	public int getSelectedBait() { return selectedBaitClient; }
	public int getAutoState() { return autoStateClient; }
	/**
	 * The client has no player data for this, so it derives the unlocked count from the synced
	 * level, while the server asks MoonlightUpgradeData directly.
	 */
	public int getUnlockedUpgradeSlots() { return world.isClientSide() ? MoonlightUpgradeData.getUnlockedSlotCountForLevel(getFishLevel()) : MoonlightUpgradeData.getUnlockedSlotCount(entity); }
	public boolean isUpgradeSlotUnlocked(int index) { return index >= 0 && index < getUnlockedUpgradeSlots(); }
	public int getUpgradeSlotUnlockLevel(int index) { return MoonlightUpgradeData.getUnlockLevelForSlot(index); }
	public ItemStack getPreviewLeft() { return previewContainer.getItem(0); }
	public ItemStack getPreviewCenter() { return previewContainer.getItem(1); }
	public ItemStack getPreviewRight() { return previewContainer.getItem(2); }
	public ItemStack getUpgradeStack(int index) { return index >= 0 && index < UPGRADE_SLOT_COUNT ? upgradeContainer.getItem(index) : ItemStack.EMPTY; }
	public ItemStack getFishSlot(int index) { return index >= 0 && index < GRID_SLOTS ? fishContainer.getItem(index) : ItemStack.EMPTY; }
	/**
	 * True while a sale runs, when the next preview holds a stack, or when any grid slot is
	 * filled.
	 */
	public boolean hasFishToSell() { return isSelling() || !getPreviewRight().isEmpty() || getFirstFishInGrid() >= 0; }

	private int getFirstFishInGrid() {
		for (int i = 0; i < GRID_SLOTS; i++) if (!fishContainer.getItem(i).isEmpty()) return i;
		return -1;
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		// The client reports success without acting; all effects run on the server and reach the
		// client through broadcastChanges.
		if (world.isClientSide()) return true;
		if (buttonId == BUTTON_SELL_STOP) {
			// Pausing happens only during an active sale, while the stop-only button below stops
			// whatever state there is.
			if (FishStorageData.isSelling(player)) {
				FishStorageData.pauseSelling(player);
				broadcastChanges();
			}
			return true;
		}
		if (buttonId == BUTTON_STOP_SELL_ONLY) {
			FishStorageData.stopSelling(player);
			broadcastChanges();
			return true;
		}
		if (buttonId == BUTTON_SELECT_WORM) {
			// The worm button stores bait value 2 and the lunar button stores 1; getSelectedBait
			// reports the same numbers.
			FishStorageData.setSelectedBait(player, 2);
			broadcastChanges();
			return true;
		}
		if (buttonId == BUTTON_SELECT_LUNAR) {
			FishStorageData.setSelectedBait(player, 1);
			broadcastChanges();
			return true;
		}
		if (buttonId == BUTTON_FISHING) {
			// Auto-fishing needs a ServerPlayer, yet a sync is still sent so the screen reflects
			// the current state.
			if (player instanceof ServerPlayer serverPlayer) {
				MoonlightAutoFishingHandler.pressFishingButton(serverPlayer);
			}
			broadcastChanges();
			return true;
		}
		return false;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Closing the screen ends the sale rather than pausing it, and also clears any pending
		// sell verification and stops auto-fishing.
		if (!player.level().isClientSide()) {
			// Simpan item upgrade ke NBT agar dibaca lagi oleh
			// loadUpgradeData() saat GUI dibuka kembali.
			saveUpgradeData();
			MoonlightSellVerificationNetwork.clearChallenge(player);
			FishStorageData.stopSelling(player);
			MoonlightAutoFishingHandler.stop(player, true);
		}
	}

	@Override
	public boolean stillValid(Player player) { return true; }

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();

			if (index >= UPGRADE_SLOT_START && index < PLAYER_SLOT_START) {
				if (!this.moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_END, true)) return ItemStack.EMPTY;
			} else if (index >= PLAYER_SLOT_START && index < PLAYER_SLOT_END) {
				if (!this.moveItemStackTo(stack, UPGRADE_SLOT_START, PLAYER_SLOT_START, false)) return ItemStack.EMPTY;
			} else {
				return ItemStack.EMPTY;
			}

			// An emptied source slot is cleared, while a partly moved stack is marked changed so
			// the new count is synced.
			if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
			else slot.setChanged();
		}
		return result;
	}

	/**
	 * Display-only slot: nothing can be placed into or taken out of it by clicks.
	 */
	public static class LockedSlot extends Slot {
		public LockedSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
		@Override public boolean mayPlace(ItemStack stack) { return false; }
		@Override public boolean mayPickup(Player player) { return false; }
	}

	/**
	 * Upgrade slot that defers placement and pickup rules to the menu, is inactive while locked by
	 * level, and holds one item at most.
	 */
	public static class MoonlightUpgradeSlot extends Slot {
		private final MoonlightGuiMenu menu;
		private final int upgradeIndex;

		public MoonlightUpgradeSlot(MoonlightGuiMenu menu, Container container, int slot, int x, int y) {
			super(container, slot, x, y);
			this.menu = menu;
			this.upgradeIndex = slot;
		}

		/**
		 * The menu's slot index is used so the copy-limit count skips this same slot.
		 */
		@Override public boolean mayPlace(ItemStack stack) { return menu.canPlaceUpgradeAt(upgradeIndex, stack); }
		@Override public boolean mayPickup(Player player) { return menu.isUpgradeSlotUnlocked(upgradeIndex); }
		public boolean isActive() { return menu.isUpgradeSlotUnlocked(upgradeIndex); }
		@Override public int getMaxStackSize() { return 1; }
	}
}
