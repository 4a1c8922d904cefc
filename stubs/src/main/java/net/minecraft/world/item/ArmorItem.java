// Stand-in for the host's ArmorItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    /**
     * This stub gives a fixed 9 for every armor item, while the real ArmorItem takes the value
     * from its armor material.
     */
    @Override
    public int getEnchantmentValue() {
        return 9;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13);

        private final EquipmentSlot slot;
        private final int durabilityFactor;

        Type(EquipmentSlot slot, int durabilityFactor) {
            this.slot = slot;
            this.durabilityFactor = durabilityFactor;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int multiplier) {
            return durabilityFactor * multiplier;
        }
    }
}
