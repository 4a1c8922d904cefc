// Stand-in for the host's EquipmentSlotGroup: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

/** The equipment slots in which an item's attribute modifiers apply. */
public enum EquipmentSlotGroup {
    MAINHAND(EquipmentSlot.MAINHAND);

    private final EquipmentSlot slot;

    EquipmentSlotGroup(EquipmentSlot slot) {
        this.slot = slot;
    }

    public boolean test(EquipmentSlot slot) {
        return this.slot == slot;
    }
}
