// Stand-in for the host's SidedInvWrapper: written from this mod's calls, not the real host.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

// An item handler over the slots a WorldlyContainer exposes on one side; handler slot i is the
// container slot getSlotsForFace(side)[i], and inserting or extracting follows its side rules.
public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    protected final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
    }

    private int[] slots() {
        return inv.getSlotsForFace(side);
    }

    private int slot(int slot) {
        int[] slots = slots();
        return slot < 0 || slot >= slots.length ? -1 : slots[slot];
    }

    @Override
    public int getSlots() {
        return slots().length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int i = slot(slot);
        return i == -1 ? ItemStack.EMPTY : inv.getItem(i);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int i = slot(slot);
        if (i != -1) {
            inv.setItem(i, stack);
            inv.setChanged();
        }
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int i = slot(slot);
        if (i == -1 || stack.isEmpty() || !inv.canPlaceItemThroughFace(i, stack, side))
            return stack;
        return insert(inv, i, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int i = slot(slot);
        if (i == -1 || amount == 0)
            return ItemStack.EMPTY;
        if (!inv.canTakeItemThroughFace(i, inv.getItem(i), side))
            return ItemStack.EMPTY;
        return extract(inv, i, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int i = slot(slot);
        return i != -1 && inv.canPlaceItem(i, stack) && inv.canPlaceItemThroughFace(i, stack, side);
    }

    static ItemStack insert(Container inv, int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !inv.canPlaceItem(slot, stack))
            return stack;
        ItemStack existing = inv.getItem(slot);
        int limit = Math.min(inv.getMaxStackSize(), stack.getMaxStackSize());
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, existing))
                return stack;
            limit -= existing.getCount();
        }
        if (limit <= 0)
            return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, existing.isEmpty() ? stack.copyWithCount(moved) : existing.copyWithCount(existing.getCount() + moved));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /**
     * Here the slot is rewritten with setItem, for both wrappers; NeoForge's wrappers take items
     * through the container's removeItem, so any override of that method does not run in this
     * stub.
     */
    static ItemStack extract(Container inv, int slot, int amount, boolean simulate) {
        ItemStack existing = inv.getItem(slot);
        if (existing.isEmpty() || amount <= 0)
            return ItemStack.EMPTY;
        int taken = Math.min(amount, existing.getCount());
        if (!simulate) {
            inv.setItem(slot, taken == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - taken));
            inv.setChanged();
        }
        return existing.copyWithCount(taken);
    }
}
