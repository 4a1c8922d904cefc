package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Result menu of the DevK and mystery gift boxes. The tier and the ten rewards are read from the
 * player's LS_GIFT_* persistent data and reach the client through data slots.
 */
public class GachaGiftMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	private static final int MAX_REWARDS = 10;
	/**
	 * The tier DevkGiftHandler stores for a mystery gift; DevK gifts are tiers 1 to 5.
	 */
	private static final int MYSTERY_TIER = 6;

	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private final Map<Integer, Slot> customSlots = new HashMap<>();
	private int tier;
	private final int[] rewardItemIds = new int[MAX_REWARDS];
	private final int[] rewardCounts = new int[MAX_REWARDS];

	public GachaGiftMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.GACHA_GIFT.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// The opener passes no extra data, so x, y and z stay 0.
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
		// Runs on both sides. The client values are replaced by the server's at the first sync.
		CompoundTag data = this.entity.getPersistentData();
		this.tier = data.getInt("LS_GIFT_TIER");
		for (int i = 0; i < MAX_REWARDS; i++) {
			this.rewardItemIds[i] = data.getInt("LS_GIFT_REWARD_ITEM_" + i);
			this.rewardCounts[i] = data.getInt("LS_GIFT_REWARD_COUNT_" + i);
		}
		// Slot 0 is the tier, then item id and count for each reward in order.
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return GachaGiftMenu.this.tier;
			}

			@Override
			public void set(int value) {
				GachaGiftMenu.this.tier = value;
			}
		});
		for (int i = 0; i < MAX_REWARDS; i++) {
			final int index = i;
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return GachaGiftMenu.this.rewardItemIds[index];
				}

				@Override
				public void set(int value) {
					GachaGiftMenu.this.rewardItemIds[index] = value;
				}
			});
			this.addDataSlot(new DataSlot() {
				@Override
				public int get() {
					return GachaGiftMenu.this.rewardCounts[index];
				}

				@Override
				public void set(int value) {
					GachaGiftMenu.this.rewardCounts[index] = value;
				}
			});
		}
	}

	public boolean isMysteryGift() {
		return this.tier == MYSTERY_TIER;
	}

	public int getTier() {
		return this.tier;
	}

	/**
	 * An index out of range, an unknown id or air gives an empty stack.
	 */
	public ItemStack getRewardStack(int index) {
		if (index < 0 || index >= MAX_REWARDS)
			return ItemStack.EMPTY;
		Item item = BuiltInRegistries.ITEM.byId(this.rewardItemIds[index]);
		if (item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		return new ItemStack(item, Math.max(1, this.rewardCounts[index]));
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		return ItemStack.EMPTY;
	}

	@Override
	public Map<Integer, Slot> getSlots() {
		return Collections.unmodifiableMap(customSlots);
	}

	@Override
	public Map<String, Object> getMenuState() {
		return menuState;
	}
}
