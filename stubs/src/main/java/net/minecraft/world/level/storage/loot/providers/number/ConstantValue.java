// Stand-in for the host's ConstantValue: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record ConstantValue(float value) implements NumberProvider {
    @Override
    public float getFloat(LootContext context) {
        return value;
    }

    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }
}
