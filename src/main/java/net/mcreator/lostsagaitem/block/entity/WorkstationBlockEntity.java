/*
 * Gives the three workstation block entities one fixed-size item container. Each subclass picks
 * the size and the menu, and this class stores the stacks, saves and loads them with the block,
 * and opens every slot to sided access. createMenu builds the same kind of position buffer the
 * client gets over the network, so each menu has one constructor for both sides.
 */
package net.mcreator.lostsagaitem.block.entity;

import io.netty.buffer.Unpooled;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The slots of a workstation block (evolution table, gear mixer, dimensional anvil), saved with the
 * block. Every side reaches every slot, through the item handler capability registered in
 * LostSagaItemModBlockEntities.
 */
public abstract class WorkstationBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
	/**
	 * Backs every slot. Its length is set once in the constructor and kept by loadAdditional,
	 * while setItems may swap in another list.
	 */
	private NonNullList<ItemStack> stacks;

	protected WorkstationBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, int size) {
		super(type, position, state);
		this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	@Override
	protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		super.loadAdditional(compound, registries);
		// A fresh empty list comes first, so a slot missing from the saved tag loads as empty
		// rather than keeping its old stack.
		this.stacks = NonNullList.withSize(this.getContainerSize(), ItemStack.EMPTY);
		ContainerHelper.loadAllItems(compound, this.stacks, registries);
	}

	@Override
	protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
		super.saveAdditional(compound, registries);
		ContainerHelper.saveAllItems(compound, this.stacks, registries);
	}

	@Override
	public int getContainerSize() {
		return stacks.size();
	}

	@Override
	public boolean isEmpty() {
		// Returns false at the first filled slot. A container with no slots counts as empty.
		for (ItemStack itemstack : this.stacks)
			if (!itemstack.isEmpty())
				return false;
		return true;
	}

	/**
	 * The menu reads the block position from its buffer and binds its slots to this block entity.
	 */
	@Override
	protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.writeBlockPos(this.getBlockPos());
		return this.newMenu(id, inventory, buf);
	}

	protected abstract AbstractContainerMenu newMenu(int id, Inventory inventory, FriendlyByteBuf buf);

	@Override
	protected NonNullList<ItemStack> getItems() {
		return this.stacks;
	}

	@Override
	protected void setItems(NonNullList<ItemStack> stacks) {
		this.stacks = stacks;
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		// Each face gets every index from 0 to size-1, for example [0, 1, 2] on a three-slot
		// block.
		return IntStream.range(0, this.getContainerSize()).toArray();
	}

	@Override
	public boolean canPlaceItemThroughFace(int index, ItemStack stack, Direction direction) {
		// Items entering from a side follow the same per-slot rule as direct placement, so the
		// anvil's result slot stays closed from every face.
		return this.canPlaceItem(index, stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
		// Any slot, outputs included, can be emptied from any face.
		return true;
	}
}
