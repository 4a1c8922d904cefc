/*
 * Marks a harmful effect, tinted light cyan, that does nothing itself except call
 * NewIcemanEffectHandler.startOrMaintainFreeze on the holder every server tick. Client-side and
 * null entities are skipped, and returning true keeps the effect active.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.NewIcemanEffectHandler;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewIcemanMobEffect extends MobEffect {
	public NewIcemanMobEffect() {
		super(MobEffectCategory.HARMFUL, 0x7FE8FF);
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide())
			return true;
		NewIcemanEffectHandler.startOrMaintainFreeze(entity);
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}
}
