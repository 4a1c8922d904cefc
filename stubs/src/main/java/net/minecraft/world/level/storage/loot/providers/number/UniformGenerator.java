// Stand-in for the host's UniformGenerator: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {
    @Override
    public float getFloat(LootContext context) {
        float lo = min.getFloat(context);
        float hi = max.getFloat(context);
        return lo >= hi ? lo : lo + context.getRandom().nextFloat() * (hi - lo);
    }

    @Override
    public int getInt(LootContext context) {
        int lo = min.getInt(context);
        int hi = max.getInt(context);
        return lo >= hi ? lo : lo + context.getRandom().nextInt(hi - lo + 1);
    }

    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(ConstantValue.exactly(min), ConstantValue.exactly(max));
    }
}
