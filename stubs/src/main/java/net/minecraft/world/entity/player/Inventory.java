// Stand-in for the host's Inventory: written from this mod's calls, not the real host.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), 4 armour slots (36-39) and the offhand (40). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.isStackable()
                && existing.getCount() < getMaxStackSize(existing);
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts as much of the stack in as fits (shrinking it); true if any of it went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            if (slot == -1) {
                slot = getFreeSlot();
            }
            if (slot >= 0) {
                // The real inventory also sets a pop time on the placed stack for its pickup
                // animation; this stub does not, here or in addResource.
                items.set(slot, stack.copyAndClear());
                return true;
            }
            if (player.getAbilities().instabuild) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(addResource(stack));
            } else {
                stack.setCount(addResource(slot, stack));
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Puts the stack back where it fits; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        // Unlike the real method, nothing is sent to a server player's client about the changed
        // slots.
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    /** Removes up to maxCount (all if negative) of the matching items from the inventory, then the craft grid; returns how many matched. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> filter, int maxCount, Container craftSlots) {
        // The real method also counts and clears the stack held on the player's cursor in the open
        // menu; this stub looks only at the inventory and the craft grid.
        int found = 0;
        for (Container container : List.of(this, craftSlots)) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty() || !filter.test(stack)) continue;
                int taken = maxCount < 0 ? stack.getCount() : Math.min(maxCount - found, stack.getCount());
                found += taken;
                if (maxCount != 0) container.removeItem(i, taken);
            }
        }
        return found;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = getFreeSlot();
        }
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(0);
            setItem(slot, existing);
        }
        int moved = Math.min(count, getMaxStackSize(stack) - existing.getCount());
        if (moved <= 0) {
            return count;
        }
        existing.grow(moved);
        return count - moved;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        NonNullList<ItemStack> list = listFor(slot);
        int index = indexIn(slot);
        if (list == null || list.get(index).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = list.get(index).split(count);
        if (list.get(index).isEmpty()) {
            list.set(index, ItemStack.EMPTY);
        }
        return taken;
    }

    /** Takes one item of the selected stack, or all of it, out of the hotbar. */
    public ItemStack removeFromSelected(boolean all) {
        ItemStack selectedStack = getSelected();
        return selectedStack.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? selectedStack.getCount() : 1);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items;
        }
        if (slot >= INVENTORY_SIZE && slot < INVENTORY_SIZE + 4) {
            return armor;
        }
        return slot == SLOT_OFFHAND ? offhand : null;
    }

    private static int indexIn(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : 0;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty here; the real inventory increments a change counter each time.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }

    /** Runs each carried stack's inventory tick. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    stack.inventoryTick(player.level(), player, i, selected == i && list == items);
                }
            }
        }
    }

    /** Writes each carried stack with its slot, as the player's saved data keeps them. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) {
                continue;
            }
            CompoundTag entry = (CompoundTag) getItem(i).save(player.registryAccess());
            // Slots are written as their plain index 0-40 here, while the real inventory numbers
            // armour from 100 and the offhand from 150, so saves from the two do not agree on
            // those slots.
            entry.putByte("Slot", (byte) i);
            list.add(entry);
        }
        return list;
    }

    /** Fills the slots from what save wrote; slots it does not name are emptied. */
    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            setItem(entry.getByte("Slot") & 255, ItemStack.parseOptional(player.registryAccess(), entry));
        }
    }

    /** Drops everything the player carries (on death). */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i).copy());
        }
        this.selected = other.selected;
    }
}
