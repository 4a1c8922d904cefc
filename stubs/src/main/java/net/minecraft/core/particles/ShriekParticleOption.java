// Stand-in for the host's ShriekParticleOption: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

public class ShriekParticleOption implements ParticleOptions {
    private final int delay;

    public ShriekParticleOption(int delay) {
        this.delay = delay;
    }

    @Override
    public ParticleType<ShriekParticleOption> getType() {
        return ParticleTypes.SHRIEK;
    }
}
