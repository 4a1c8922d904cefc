// Stand-in for the host's Tiers: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * The game's tiers also carry a mining speed and a repair ingredient; these carry only uses,
 * enchantability, damage bonus and the incorrect-blocks tag.
 */
public enum Tiers implements Tier {
    WOOD(59, 15, 0.0F, "wooden"),
    STONE(131, 5, 1.0F, "stone"),
    IRON(250, 14, 2.0F, "iron"),
    DIAMOND(1561, 10, 3.0F, "diamond"),
    GOLD(32, 22, 0.0F, "gold"),
    NETHERITE(2031, 15, 4.0F, "netherite");

    private final int uses;
    private final int enchantmentValue;
    private final float attackDamageBonus;
    private final TagKey<Block> incorrectBlocksForDrops;

    // The blocks too hard for the tier to harvest: minecraft:incorrect_for_<name>_tool.
    Tiers(int uses, int enchantmentValue, float attackDamageBonus, String name) {
        this.uses = uses;
        this.enchantmentValue = enchantmentValue;
        this.attackDamageBonus = attackDamageBonus;
        this.incorrectBlocksForDrops = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("incorrect_for_" + name + "_tool"));
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return incorrectBlocksForDrops;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantmentValue;
    }

    @Override
    public float getAttackDamageBonus() {
        return attackDamageBonus;
    }
}
