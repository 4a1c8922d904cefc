/*
 * Holds three gear inputs for mixing plus the player inventory, backed by a block entity's
 * container when one sits at the sent position or else by a private three-slot handler. The mixing
 * itself happens in GearMixerLogic when button 0 is pressed; this menu only limits what may enter
 * the inputs and routes shift-clicks. Distance and block checks apply only when a position was
 * sent.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.GearMixerLogic;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Gear mixer menu: three gear input slots (0-2), then the player inventory (3-29 main, 30-38
 * hotbar). The MIX button (id 0) runs GearMixerLogic.onMixButtonClicked, which reads slots 0-2.
 */
public class GearMixerGuiMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private IItemHandler internal;
	private boolean boundToBlock = false;
	private final Map<Integer, Slot> customSlots = new HashMap<>();

	public GearMixerGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.GEAR_MIXER_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// A plain three-slot handler is used unless the block at the position is a container
		// block entity.
		internal = new ItemStackHandler(3);
		BlockPos pos = extraData != null ? extraData.readBlockPos() : null;
		if (pos != null) {
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
			this.boundToBlock = true;
			BlockEntity be = world.getBlockEntity(pos);
			if (be instanceof BaseContainerBlockEntity baseBE) internal = new InvWrapper(baseBE);
		}

		// The inputs take only what the mixer counts as gear (armor, helm or accessory).
		for (int i = 0; i < 3; i++) {
			// Inputs sit 27 pixels apart at x 26, 53 and 80, all at y 35.
			this.customSlots.put(i, this.addSlot(new SlotItemHandler(internal, i, 26 + i * 27, 35) {
				@Override
				public boolean mayPlace(ItemStack stack) {
					return GearMixerLogic.isGear(stack);
				}
			}));
		}

		// Menu indices 3-29 map to inventory indices 9-35 and 30-38 to hotbar indices 0-8.
		for (int si = 0; si < 3; ++si)
			for (int sj = 0; sj < 9; ++sj)
				this.addSlot(new Slot(inv, sj + (si + 1) * 9, 8 + sj * 18, 84 + si * 18));
		for (int si = 0; si < 9; ++si)
			this.addSlot(new Slot(inv, si, 8 + si * 18, 142));
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id == 0) {
			GearMixerLogic.onMixButtonClicked(player);
			// Reports the click as handled whatever the mix outcome, since the logic call returns
			// nothing.
			return true;
		}
		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		ItemStack itemstack = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stackInSlot = slot.getItem();
			itemstack = stackInSlot.copy();
			// Input stacks go to the player inventory, searched from the end so the hotbar is
			// tried first; gear from the inventory goes into the inputs, and anything else swaps
			// between main rows and hotbar.
			if (index < 3) {
				if (!this.moveItemStackTo(stackInSlot, 3, this.slots.size(), true)) return ItemStack.EMPTY;
			} else if (GearMixerLogic.isGear(stackInSlot)) {
				// If no part of a gear stack fits in the inputs, nothing moves, even when the
				// hotbar or main rows have room.
				if (!this.moveItemStackTo(stackInSlot, 0, 3, false)) return ItemStack.EMPTY;
			} else if (index < 30) {
				if (!this.moveItemStackTo(stackInSlot, 30, this.slots.size(), false)) return ItemStack.EMPTY;
			} else {
				if (!this.moveItemStackTo(stackInSlot, 3, 30, false)) return ItemStack.EMPTY;
			}
			// An emptied slot is set to EMPTY explicitly; a partly moved stack only marks the slot
			// changed.
			if (stackInSlot.isEmpty()) slot.set(ItemStack.EMPTY);
			else slot.setChanged();
		}
		return itemstack;
	}

	@Override
	public boolean stillValid(Player player) {
		// An unbound menu never closes because of distance or block removal.
		if (!boundToBlock) return true;
		BlockPos pos = new BlockPos(x, y, z);
		if (world.getBlockState(pos).isAir()) return false;
		// 64 is 8 squared: the player must stay within 8 blocks of the block's centre.
		return player.distanceToSqr(x + 0.5D, y + 0.5D, z + 0.5D) <= 64.0D;
	}

	@Override public Map<Integer, Slot> getSlots() { return Collections.unmodifiableMap(customSlots); }
	@Override public Map<String, Object> getMenuState() { return menuState; }
}
