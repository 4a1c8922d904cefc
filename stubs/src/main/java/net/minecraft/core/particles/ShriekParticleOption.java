// Stand-in for the host's ShriekParticleOption: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

public class ShriekParticleOption implements ParticleOptions {
    public ShriekParticleOption(int delay) {
    }

    @Override
    public ParticleType<ShriekParticleOption> getType() {
        return ParticleTypes.SHRIEK;
    }
}
