// Stand-in for the host's InventoryMenu: written from this mod's calls, not the real host.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/** The player's own menu: craft result 0, craft grid 1-4 (nothing is crafted here), armor 5-8, inventory 9-35, hotbar 36-44, offhand 45. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR_ORDER = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final SimpleContainer crafting = new SimpleContainer(5);

    /**
     * Neither active nor owner is used here, while the real menu uses its owner to decide which
     * items each armor slot takes.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        addSlot(new Slot(crafting, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) addSlot(new Slot(crafting, 1 + col + row * 2, 98 + col * 18, 18 + row * 18));
        }
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipmentSlot = ARMOR_ORDER[i];
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                // Only ArmorItem pieces of the matching type fit, and pickup is never blocked. The
                // real armor slots take whatever the owner would equip there. Outside creative
                // mode they also keep armor with the curse of binding in place.
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return slotFor(stack) == equipmentSlot;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    public Container getCraftSlots() {
        return crafting;
    }

    private static EquipmentSlot slotFor(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (stack.getItem() instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        EquipmentSlot target = slotFor(original);
        if (index < INV_SLOT_START) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (target.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !slots.get(8 - target.getIndex()).hasItem()) {
            int armorSlot = 8 - target.getIndex();
            if (!moveItemStackTo(stack, armorSlot, armorSlot + 1, false)) return ItemStack.EMPTY;
        } else if (target == EquipmentSlot.OFFHAND && !slots.get(SHIELD_SLOT).hasItem()) {
            if (!moveItemStackTo(stack, SHIELD_SLOT, SHIELD_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (index < INV_SLOT_END) {
            if (!moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (index < USE_ROW_SLOT_END) {
            if (!moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
