// Stand-in for the host's ParticleType: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
