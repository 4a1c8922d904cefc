/*
 * Marks a harmful effect whose amplifier picks a mode: 0 is blue and 1 or higher is red. Every
 * server tick it refreshes Slow Falling and, every fifth tick, emits a dust particle in the mode's
 * colour. Whenever the holder is on the ground, it resets the MagHelmCombo counter in persistent
 * data to 0.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class NewMagnetMobEffect extends MobEffect {
    public NewMagnetMobEffect() {
        super(MobEffectCategory.HARMFUL, -1);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity.level().isClientSide())
            return true;

        // Amplifier 0 is Blue, 1 or higher is Red.
        boolean isRed = amplifier >= 1;

        // Keep a short Slow Falling effect refreshed
        int slowFallingAmplifier = isRed ? 1 : 0; // Red (Lv 2 = Amp 1), Blue (Lv 1 = Amp 0)
        // Slow Falling is re-added each tick for only 10 ticks and with visible set to false, so
        // it lapses about half a second after this effect ends.
        entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, slowFallingAmplifier, false, false));

        // The particles are limited to one burst per 5 ticks, spread 0.3 blocks around the
        // holder's middle.
        if (entity.tickCount % 5 == 0 && entity.level() instanceof ServerLevel serverLevel) {
            Vector3f color = isRed ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 0.5f, 1.0f);
            serverLevel.sendParticles(new DustParticleOptions(color, 1.0f), entity.getX(), entity.getY() + 1.0,
                    entity.getZ(), 1, 0.3, 0.3, 0.3, 0.02);
        }

        // พอถึงพื้นให้รีเซ็ตการกดคอมโบลอย (Blue Combo)
        if (entity.onGround()) {
            entity.getPersistentData().putInt("MagHelmCombo", 0);
        }
        return true;
    }
}
