/*
 * Shows a relic hunting result to the player. One locked, off-screen slot carries the reward item
 * to the client through normal slot sync, and two data slots carry the rank index and the peso
 * amount. On the server the slot is refilled from RelicHuntingData at construction and before
 * every broadcastChanges, and the data slots read RelicHuntingData on each get. The client only
 * stores what arrives.
 */
package net.mcreator.lostsagaitem.world.inventory;

import net.mcreator.lostsagaitem.RelicHuntingData;
import net.mcreator.lostsagaitem.init.RelicCustomMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RelicResultMenu extends AbstractContainerMenu {
	private final Level world;
	private final Player entity;
	private final SimpleContainer previewContainer = new SimpleContainer(1);
	private int rankClient = 0;
	private int pesoClient = 0;

	public RelicResultMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(RelicCustomMenus.RELIC_RESULT.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();

		// Placed at -1000,-1000 so it is never drawn or clicked; it exists only so the reward
		// stack gets synced.
		this.addSlot(new LockedSlot(this.previewContainer, 0, -1000, -1000));
		this.addDataSlots();

		// Only the server fills the preview; the client's copy arrives through slot sync.
		if (!this.world.isClientSide()) {
			this.refreshContainer();
		}
	}

	private void addDataSlots() {
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return RelicResultMenu.this.world.isClientSide()
					? RelicResultMenu.this.rankClient
					: RelicHuntingData.getResultRank(RelicResultMenu.this.entity);
			}

			@Override
			public void set(int value) {
				RelicResultMenu.this.rankClient = value;
			}
		});

		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return RelicResultMenu.this.world.isClientSide()
					? RelicResultMenu.this.pesoClient
					: RelicHuntingData.getResultPeso(RelicResultMenu.this.entity);
			}

			@Override
			public void set(int value) {
				RelicResultMenu.this.pesoClient = value;
			}
		});
	}

	private void refreshContainer() {
		this.previewContainer.setItem(0, RelicHuntingData.getResultStack(this.entity));
	}

	@Override
	public void broadcastChanges() {
		if (!this.world.isClientSide()) {
			this.refreshContainer();
		}
		super.broadcastChanges();
	}

	public ItemStack getRewardStack() {
		return this.previewContainer.getItem(0);
	}

	public int getRankIndex() {
		return this.rankClient;
	}

	/**
	 * A negative synced value reads as 0.
	 */
	public int getPeso() {
		return Math.max(0, this.pesoClient);
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	/**
	 * Slot that rejects both placing and taking, so the displayed reward cannot be moved out of
	 * the menu.
	 */
	public static class LockedSlot extends Slot {
		public LockedSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}

		@Override
		public boolean isActive() {
			return true;
		}
	}
}
