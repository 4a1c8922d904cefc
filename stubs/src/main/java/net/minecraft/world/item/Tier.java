// Stand-in for the host's Tier: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public interface Tier {
    int getUses();

    int getEnchantmentValue();

    float getAttackDamageBonus();

    TagKey<Block> getIncorrectBlocksForDrops();
}
