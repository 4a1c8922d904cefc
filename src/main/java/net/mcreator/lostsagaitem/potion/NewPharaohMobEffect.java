/*
 * Marks a harmful gold-tinted effect that calls NewPharaohEffectHandler.startOrMaintainMummify on
 * the holder every server tick. Client-side and null entities are skipped, and returning true
 * keeps the effect active.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.NewPharaohEffectHandler;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewPharaohMobEffect extends MobEffect {
	public NewPharaohMobEffect() {
		super(MobEffectCategory.HARMFUL, 0xC9A227);
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide())
			return true;
		NewPharaohEffectHandler.startOrMaintainMummify(entity);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
