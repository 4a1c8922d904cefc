/*
 * Shows five starter rewards read from the player's persistent NBT, each described by an item
 * registry id, a count, a plus level and a type. The constructor loads these into four parallel
 * arrays. It then registers four data slots per reward, 20 in all, that read and write those
 * arrays, so the server's values overwrite the client's on sync. getRewardStack turns one entry
 * back into an ItemStack for display, and menuState and getSlots answer the MenuAccessor
 * interface.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.mcreator.lostsagaitem.GearDynamicNameHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class StarterGuiMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	private static final int REWARD_COUNT = 5;
	/**
	 * Keys are suffixed with the reward index, giving for example LS_STARTER_REWARD_COUNT_0
	 * through LS_STARTER_REWARD_COUNT_4.
	 */
	private static final String REWARD_ITEM_KEY = "LS_STARTER_REWARD_ITEM_";
	private static final String REWARD_COUNT_KEY = "LS_STARTER_REWARD_COUNT_";
	private static final String REWARD_PLUS_KEY = "LS_STARTER_REWARD_PLUS_";
	private static final String REWARD_TYPE_KEY = "LS_STARTER_REWARD_TYPE_";

	public final Map<String, Object> menuState = new HashMap<String, Object>() {
		@Override
		public Object put(String key, Object value) {
			if (!this.containsKey(key) && this.size() >= 0)
				return null;
			return super.put(key, value);
		}
	};
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private ContainerLevelAccess access = ContainerLevelAccess.NULL;
	private IItemHandler internal;
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	/**
	 * stillValid consults the bound* fields only while this flag is true.
	 */
	private boolean bound = false;
	private Supplier<Boolean> boundItemMatcher = null;
	private Entity boundEntity = null;
	private BlockEntity boundBlockEntity = null;
	private final int[] rewardItemIds = new int[REWARD_COUNT];
	private final int[] rewardCounts = new int[REWARD_COUNT];
	private final int[] rewardPlus = new int[REWARD_COUNT];
	private final int[] rewardTypes = new int[REWARD_COUNT];

	public StarterGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.STARTER_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// Zero-slot handler; the menu holds no items of its own.
		this.internal = new ItemStackHandler(0);
		BlockPos pos = null;
		// When present, extra data carries the opened block position, which also sets up access
		// for the block-based validity check.
		if (extraData != null) {
			pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
			access = ContainerLevelAccess.create(world, pos);
		}
		// Loading before the data slots are registered gives the server its initial values; on the
		// client these are replaced once synced values arrive.
		this.refreshFromPlayerData();
		this.addStarterDataSlots();
	}

	private void addStarterDataSlots() {
		// Per reward, the slot order is item id, count, plus, type, so reward k occupies data
		// slots 4k..4k+3.
		for (int i = 0; i < REWARD_COUNT; i++) {
			final int index = i;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return StarterGuiMenu.this.rewardItemIds[index];
				}

				@Override
				public void set(int value) {
					StarterGuiMenu.this.rewardItemIds[index] = value;
				}
			});
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return StarterGuiMenu.this.rewardCounts[index];
				}

				@Override
				public void set(int value) {
					// Received counts, plus levels and types are clamped to zero or above; item
					// ids are stored unchanged.
					StarterGuiMenu.this.rewardCounts[index] = Math.max(0, value);
				}
			});
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return StarterGuiMenu.this.rewardPlus[index];
				}

				@Override
				public void set(int value) {
					StarterGuiMenu.this.rewardPlus[index] = Math.max(0, value);
				}
			});
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return StarterGuiMenu.this.rewardTypes[index];
				}

				@Override
				public void set(int value) {
					StarterGuiMenu.this.rewardTypes[index] = Math.max(0, value);
				}
			});
		}
	}

	public void refreshFromPlayerData() {
		CompoundTag data = this.entity.getPersistentData();
		for (int i = 0; i < REWARD_COUNT; i++) {
			// CompoundTag.getInt yields 0 for a missing key, so an unset reward has count, plus
			// and type 0.
			this.rewardItemIds[i] = data.getInt(REWARD_ITEM_KEY + i);
			this.rewardCounts[i] = Math.max(0, data.getInt(REWARD_COUNT_KEY + i));
			this.rewardPlus[i] = Math.max(0, data.getInt(REWARD_PLUS_KEY + i));
			this.rewardTypes[i] = Math.max(0, data.getInt(REWARD_TYPE_KEY + i));
		}
	}

	public int getRewardCount() {
		return REWARD_COUNT;
	}

	/**
	 * An out-of-range index returns 0 rather than throwing.
	 */
	public int getRewardType(int index) {
		if (index < 0 || index >= REWARD_COUNT)
			return 0;
		return this.rewardTypes[index];
	}

	public int getRewardPlus(int index) {
		if (index < 0 || index >= REWARD_COUNT)
			return 0;
		return this.rewardPlus[index];
	}

	public ItemStack getRewardStack(int index) {
		if (index < 0 || index >= REWARD_COUNT)
			return ItemStack.EMPTY;
		// An id that resolves to null or air gives an empty stack.
		Item item = BuiltInRegistries.ITEM.byId(this.rewardItemIds[index]);
		if (item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		// The count is at least 1, so a stored count of 0 still displays a single item.
		ItemStack stack = new ItemStack(item, Math.max(1, this.rewardCounts[index]));
		int plus = this.rewardPlus[index];
		// Only upgraded rewards get custom data: plus 3 writes GearLevel 3 and PlusLevel 3 with
		// the reward type, and the stack is then passed to GearDynamicNameHandler.syncGearName.
		if (plus > 0) {
			CompoundTag tag = new CompoundTag();
			tag.putBoolean("StarterpackReward", true);
			tag.putInt("GearLevel", plus);
			tag.putInt("PlusLevel", plus);
			tag.putInt("StarterpackRewardType", this.rewardTypes[index]);
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			GearDynamicNameHandler.syncGearName(stack);
		}
		return stack;
	}

	@Override
	public boolean stillValid(Player player) {
		// Checks run in the order item matcher, block entity, entity, and the first one that is
		// set decides; with nothing bound the menu stays open.
		if (this.bound) {
			if (this.boundItemMatcher != null)
				return this.boundItemMatcher.get();
			if (this.boundBlockEntity != null)
				return AbstractContainerMenu.stillValid(this.access, player, this.boundBlockEntity.getBlockState().getBlock());
			if (this.boundEntity != null)
				return this.boundEntity.isAlive();
		}
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public Map<Integer, Slot> getSlots() {
		// Read-only view, so callers cannot add slots through the accessor.
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}
}
