package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Harmful effect of the Death Cloak area: while it lasts the target is slowed and weakened.
 */
public class NewDeathAreaMobEffect extends MobEffect {
	public NewDeathAreaMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	/**
	 * Slowness and weakness are renewed every tick on the server, so they end shortly after this
	 * effect does.
	 */
	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (!entity.level().isClientSide()) {
			entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false));
			entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false, false));
		}
		return true;
	}
}
