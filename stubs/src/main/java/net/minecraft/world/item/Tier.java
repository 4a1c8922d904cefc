// Stand-in for the host's Tier: written from this mod's calls, not the real host.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    int getEnchantmentValue();

    float getAttackDamageBonus();
}
