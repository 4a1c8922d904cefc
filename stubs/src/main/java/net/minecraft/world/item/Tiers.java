// Stand-in for the host's Tiers: written from this mod's calls, not the real host.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD(59, 15, 0.0F),
    STONE(131, 5, 1.0F),
    IRON(250, 14, 2.0F),
    DIAMOND(1561, 10, 3.0F),
    GOLD(32, 22, 0.0F),
    NETHERITE(2031, 15, 4.0F);

    private final int uses;
    private final int enchantmentValue;
    private final float attackDamageBonus;

    Tiers(int uses, int enchantmentValue, float attackDamageBonus) {
        this.uses = uses;
        this.enchantmentValue = enchantmentValue;
        this.attackDamageBonus = attackDamageBonus;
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
