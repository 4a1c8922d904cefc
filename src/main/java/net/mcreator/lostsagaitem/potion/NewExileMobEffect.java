/*
 * Each server tick, this harmful effect hands the entity to NewExileEffectHandler, which starts or
 * keeps up the exile state.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.NewExileEffectHandler;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NewExileMobEffect extends MobEffect {

    public NewExileMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x2A164D);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity == null || entity.level().isClientSide()) {
            return true;
        }

        // This call happens on every tick, because shouldApplyEffectTickThisTick always returns
        // true, so the handler must tolerate repeated calls.
        NewExileEffectHandler.startOrMaintainExile(entity);

        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
