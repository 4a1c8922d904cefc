// Stand-in for the host's LootContext: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

public class LootContext {
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) {
        this.random = random;
    }

    public RandomSource getRandom() {
        return random;
    }
}
