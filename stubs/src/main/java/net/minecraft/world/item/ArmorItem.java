// Stand-in for the host's ArmorItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public int getEnchantmentValue() {
        return 9;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet", 11),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate", 16),
        LEGGINGS(EquipmentSlot.LEGS, "leggings", 15),
        BOOTS(EquipmentSlot.FEET, "boots", 13),
        BODY(EquipmentSlot.BODY, "body", 16);

        private final EquipmentSlot slot;
        private final String name;
        private final int durabilityFactor;

        Type(EquipmentSlot slot, String name, int durabilityFactor) {
            this.slot = slot;
            this.name = name;
            this.durabilityFactor = durabilityFactor;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name;
        }

        public int getDurability(int multiplier) {
            return durabilityFactor * multiplier;
        }
    }
}
