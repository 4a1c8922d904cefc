// Stand-in for the host's ParticleOptions: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
