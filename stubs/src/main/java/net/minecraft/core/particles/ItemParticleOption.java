// Stand-in for the host's ItemParticleOption: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
        this.type = type;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
