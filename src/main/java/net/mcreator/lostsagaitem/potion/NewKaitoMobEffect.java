/*
 * Marks a harmful black-tinted effect that calls NewKaitoEffectHandler.startOrMaintainCharm on the
 * holder every server tick. Client-side and null entities are skipped, and returning true keeps
 * the effect active.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.NewKaitoEffectHandler;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewKaitoMobEffect extends MobEffect {
	public NewKaitoMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x000000);
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide())
			return true;
		NewKaitoEffectHandler.startOrMaintainCharm(entity);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
