/*
 * Marks an entity under this neutral effect with a single floating particle above its head every
 * fourth server tick. The amplifier chooses the particle colour.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewAvengerMobEffect extends MobEffect {

	public NewAvengerMobEffect() {
		super(MobEffectCategory.NEUTRAL, -1);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide())
			return true;

		// tickCount % 4 == 0 sends one particle every 4 ticks, which is 5 per second at 20 ticks
		// per second.
		if (entity.tickCount % 4 == 0) {
			ServerLevel serverLevel = (ServerLevel) entity.level();
			// AMPLIFIER ile kontrol ediyoruz
			if (amplifier <= 0) {
				// Normal Avenger (Level 1)
				serverLevel.sendParticles(LostSagaItemModParticleTypes.AVENGER_PARTICLE_BLUE.get(), entity.getX(), entity.getY() + entity.getBbHeight() + 0.8, entity.getZ(), 1, 0, 0, 0,
						0.0);
			} else {
				// Stage 2 Avenger (Level 2)
				serverLevel.sendParticles(LostSagaItemModParticleTypes.AVENGER_PARTICLE_RED.get(), entity.getX(), entity.getY() + entity.getBbHeight() + 0.8, entity.getZ(), 1, 0, 0, 0, 0.0);
			}
		}
		return true;
	}
}
