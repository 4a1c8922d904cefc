/*
 * Marks a harmful green-tinted effect that calls NewRootEffectHandler.startOrMaintainRoot on the
 * holder every server tick. Client-side and null entities are skipped, and returning true keeps
 * the effect active.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.NewRootEffectHandler;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewRootMobEffect extends MobEffect {
	public NewRootMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x4D9B32);
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide())
			return true;
		NewRootEffectHandler.startOrMaintainRoot(entity);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
