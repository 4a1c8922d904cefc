// Stand-in for the host's AbstractContainerMenu: written from this mod's calls, not the real host.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    /** The client screen shows this same menu, so a changed data slot's value is handed to its set() as the client would receive it. */
    public void broadcastChanges() {
        // Nothing is sent anywhere here: a changed slot only refreshes the remembered copy and
        // bumps the state id, while the host pushes slot and data updates to the client through
        // the menu's synchronizer.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                incrementStateId();
            }
        }
        for (DataSlot dataSlot : dataSlots) {
            int value = dataSlot.get();
            if (dataSlot.checkAndClearUpdateFlag()) dataSlot.set(value);
        }
    }

    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) lastSlots.set(i, slots.get(i).getItem().copy());
        for (DataSlot dataSlot : dataSlots) {
            int value = dataSlot.get();
            dataSlot.checkAndClearUpdateFlag();
            dataSlot.set(value);
        }
        incrementStateId();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean isValidSlotIndex(int slotIndex) {
        return slotIndex == -1 || slotIndex == SLOT_CLICKED_OUTSIDE || slotIndex < slots.size();
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The host wraps this call to turn any exception into a crash report naming the click;
        // here it propagates unchanged.
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        // QUICK_CRAFT drags fall through every branch here and do nothing; the host handles them
        // as a multi-step drag over slots.
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (button == 0) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
                return;
            }
            if (slotId < 0) return;
            if (clickType == ClickType.QUICK_MOVE) {
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
                return;
            }
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            ItemStack held = getCarried();
            if (inSlot.isEmpty()) {
                if (!held.isEmpty()) {
                    int count = button == 0 ? held.getCount() : 1;
                    setCarried(slot.safeInsert(held, count));
                }
            } else if (slot.mayPickup(player)) {
                if (held.isEmpty()) {
                    int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        setCarried(taken);
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(held)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                        int count = button == 0 ? held.getCount() : 1;
                        setCarried(slot.safeInsert(held, count));
                    } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                        setCarried(inSlot);
                        slot.setByPlayer(held);
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                    slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                        held.grow(taken.getCount());
                        slot.onTake(player, taken);
                    });
                }
            }
            slot.setChanged();
        } else if (clickType == ClickType.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = slots.get(slotId);
            ItemStack fromInventory = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if (fromInventory.isEmpty() && inSlot.isEmpty()) return;
            if (fromInventory.isEmpty()) {
                if (slot.mayPickup(player)) {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.onTake(player, inSlot);
                }
            } else if (inSlot.isEmpty()) {
                if (slot.mayPlace(fromInventory)) {
                    int max = slot.getMaxStackSize(fromInventory);
                    if (fromInventory.getCount() > max) {
                        slot.setByPlayer(fromInventory.split(max));
                    } else {
                        inventory.setItem(button, ItemStack.EMPTY);
                        slot.setByPlayer(fromInventory);
                    }
                }
            } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
                int max = slot.getMaxStackSize(fromInventory);
                if (fromInventory.getCount() <= max) {
                    inventory.setItem(button, inSlot);
                    slot.setByPlayer(fromInventory);
                    slot.onTake(player, inSlot);
                }
            }
        } else if (clickType == ClickType.CLONE && player.getAbilities().instabuild && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int count = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(count, Integer.MAX_VALUE, player);
            if (!thrown.isEmpty()) player.drop(thrown, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            ItemStack held = getCarried();
            Slot clicked = slots.get(slotId);
            if (held.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) return;
            // The host makes two passes, skipping full stacks first, walks the slots backward on
            // the right button, and skips slots its pick-all check refuses, such as result slots;
            // here it is one forward pass.
            for (Slot slot : slots) {
                if (held.getCount() >= held.getMaxStackSize()) break;
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), held) && slot.mayPickup(player)) {
                    ItemStack taken = slot.safeTake(slot.getItem().getCount(), held.getMaxStackSize() - held.getCount(), player);
                    held.grow(taken.getCount());
                }
            }
        }
    }

    public void removed(Player player) {
        ItemStack held = getCarried();
        if (!held.isEmpty()) {
            // The host does this only for a server player, putting the stack back into the
            // inventory while the player is alive and connected and dropping it otherwise.
            if (!player.getInventory().add(held)) player.drop(held, false);
            setCarried(ItemStack.EMPTY);
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return carried;
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }
}
