/*
 * Raises a gear stack's EvolutionLevel in exchange for soul stones taken from a second slot. The
 * constructor picks the item storage, a block entity's container when one sits at the sent
 * position or else a private two-slot handler, then lays out the two input slots and the player
 * inventory. clickMenuButton reads both inputs, checks the level and stone count, consumes the
 * stones, writes the new level into the gear's custom data and then calls the name sync and quest
 * hook.
 */
package net.mcreator.lostsagaitem.world.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.GearDynamicNameHandler;
import net.mcreator.lostsagaitem.GearMixerLogic;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.quest.LostSagaQuestHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Evolution table menu: gear (0) and soul stones (1), then the player inventory (2-28 main, 29-37
 * hotbar). Button i evolves the gear to Evolution i+1 for (i+1 - current level) × 5 soul stones.
 */
public class EvolutionTableGUIMenu extends AbstractContainerMenu implements LostSagaItemModMenus.MenuAccessor {
	/**
	 * Jumping from level 1 to level 3 therefore costs (3 - 1) × 5 = 10 stones.
	 */
	private static final int STONES_PER_LEVEL = 5;

	public final Map<String, Object> menuState = new HashMap<>();
	public final Level world;
	public final Player entity;
	public int x, y, z;
	private IItemHandler internal;
	/**
	 * Set only when extra data carried a position; while it is false stillValid skips every check.
	 */
	private boolean boundToBlock = false;
	private final Map<Integer, Slot> customSlots = new HashMap<>();

	public EvolutionTableGUIMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(LostSagaItemModMenus.EVOLUTION_TABLE_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// A plain two-slot handler is used unless the block at the position is a container block
		// entity.
		internal = new ItemStackHandler(2);
		BlockPos pos = extraData != null ? extraData.readBlockPos() : null;
		if (pos != null) {
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
			this.boundToBlock = true;
			BlockEntity be = world.getBlockEntity(pos);
			// If there is no block entity or it is not a container, the private two-slot handler
			// stays in use.
			if (be instanceof BaseContainerBlockEntity baseBE) internal = new InvWrapper(baseBE);
		}

		// Placed where the enchanting table background has its item and lapis slots.
		this.customSlots.put(0, this.addSlot(new SlotItemHandler(internal, 0, 15, 47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return GearMixerLogic.isGear(stack);
			}
		}));
		this.customSlots.put(1, this.addSlot(new SlotItemHandler(internal, 1, 35, 47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.is(LostSagaItemModItems.SOUL_STONE.get());
			}
		}));

		// Menu indices 2-28 map to inventory indices 9-35, the three main rows, and 29-37 to
		// hotbar indices 0-8.
		for (int si = 0; si < 3; ++si)
			for (int sj = 0; sj < 9; ++sj)
				this.addSlot(new Slot(inv, sj + (si + 1) * 9, 8 + sj * 18, 84 + si * 18));
		for (int si = 0; si < 9; ++si)
			this.addSlot(new Slot(inv, si, 8 + si * 18, 142));
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Only buttons 0, 1 and 2 exist, meaning Evolution 1 to 3.
		if (id < 0 || id > 2)
			return false;
		Slot gearSlot = this.slots.get(0);
		Slot stoneSlot = this.slots.get(1);
		ItemStack gear = gearSlot.getItem();
		ItemStack stone = stoneSlot.getItem();
		if (gear.isEmpty())
			return false;
		// copyTag gives a copy, so the stack is unchanged until the tag is set back below; gear
		// without custom data reads EvolutionLevel 0.
		CompoundTag tag = gear.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		int currentEvo = tag.getInt("EvolutionLevel");
		int evoLevel = id + 1;
		// The same checks the screen makes before it sends the button.
		int cost = (evoLevel - currentEvo) * STONES_PER_LEVEL;
		// A level already reached is refused: gear at level 2 pressing button 0 (target 1) fails
		// here before any stones are spent.
		if (currentEvo >= evoLevel || !stone.is(LostSagaItemModItems.SOUL_STONE.get()) || stone.getCount() < cost)
			return false;

		stone.shrink(cost);
		if (stone.isEmpty()) stoneSlot.set(ItemStack.EMPTY);
		stoneSlot.setChanged();
		tag.putInt("EvolutionLevel", evoLevel);
		gear.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		// Runs after the new level is stored on the stack, so the sync sees the updated data.
		GearDynamicNameHandler.syncGearName(gear);
		gearSlot.setChanged();
		this.broadcastChanges();
		LostSagaQuestHooks.onEvolutionSuccess(player, gear);
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		ItemStack itemstack = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stackInSlot = slot.getItem();
			itemstack = stackInSlot.copy();
			// Input stacks go to the player inventory, searched from the end so the hotbar is
			// tried first; inventory stacks go to their matching input, and anything else swaps
			// between main rows and hotbar.
			if (index < 2) {
				if (!this.moveItemStackTo(stackInSlot, 2, this.slots.size(), true)) return ItemStack.EMPTY;
			} else if (stackInSlot.is(LostSagaItemModItems.SOUL_STONE.get())) {
				// If no part of a soul stone stack fits in slot 1, the move ends here instead of
				// trying the hotbar.
				if (!this.moveItemStackTo(stackInSlot, 1, 2, false)) return ItemStack.EMPTY;
			} else if (GearMixerLogic.isGear(stackInSlot)) {
				if (!this.moveItemStackTo(stackInSlot, 0, 1, false)) return ItemStack.EMPTY;
			} else if (index < 29) {
				if (!this.moveItemStackTo(stackInSlot, 29, this.slots.size(), false)) return ItemStack.EMPTY;
			} else {
				if (!this.moveItemStackTo(stackInSlot, 2, 29, false)) return ItemStack.EMPTY;
			}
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
		// 64 is 8 squared, so the player must stay within 8 blocks of the block's centre.
		return player.distanceToSqr(x + 0.5D, y + 0.5D, z + 0.5D) <= 64.0D;
	}

	@Override public Map<Integer, Slot> getSlots() { return Collections.unmodifiableMap(customSlots); }
	@Override public Map<String, Object> getMenuState() { return menuState; }
}
