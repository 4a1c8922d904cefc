// Stand-in for the host's LootItemRandomChanceCondition: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    @Override
    public boolean test(LootContext context) {
        return context.getRandom().nextFloat() < probability;
    }

    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }
}
