// Stand-in for the host's VibrationParticleOption: written from this mod's calls, not the real host.
package net.minecraft.core.particles;

import net.minecraft.world.level.gameevent.PositionSource;

public class VibrationParticleOption implements ParticleOptions {
    public VibrationParticleOption(PositionSource destination, int arrivalInTicks) {
    }

    @Override
    public ParticleType<VibrationParticleOption> getType() {
        return ParticleTypes.VIBRATION;
    }
}
