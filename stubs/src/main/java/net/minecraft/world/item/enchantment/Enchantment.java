// Stand-in for the host's Enchantment: written from this mod's calls, not the real host.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel, int minLevel) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public static Component getFullname(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
        net.minecraft.network.chat.MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
