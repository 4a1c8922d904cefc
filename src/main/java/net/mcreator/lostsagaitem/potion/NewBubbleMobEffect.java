/*
 * Traps an entity in a bubble. Each server tick it damps horizontal motion, forces a small rise
 * and syncs that motion through NewBubbleTrap. Every other tick it draws a bubble particle at
 * mid-height. When the effect instance reaches its last tick, it hands off to
 * NewBubbleTrap.finishBubbleTrap.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.mcreator.lostsagaitem.NewBubbleTrap;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class NewBubbleMobEffect extends MobEffect {

    public NewBubbleMobEffect() {
        super(MobEffectCategory.HARMFUL, -1);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity == null || entity.level().isClientSide()) {
            return true;
        }

        // 1. Yavaşlatma
        Vec3 currentVel = entity.getDeltaMovement();
        // Horizontal speed keeps 35% each tick, for example 0.4 becomes 0.14 and then 0.049, so
        // drift dies out within a few ticks.
        double nextX = currentVel.x * 0.35;
        // Vertical speed is at least 0.12 upward, so a falling entity (y = -0.5) is lifted at 0.12
        // while a faster rise is kept.
        double nextY = Math.max(currentVel.y, 0.12);
        double nextZ = currentVel.z * 0.35;

        // The motion goes through forceMotionSync instead of being set only on the server, so
        // clients receive the same velocity.
        NewBubbleTrap.forceMotionSync(entity, nextX, nextY, nextZ);

        if (entity.level() instanceof ServerLevel world) {

            // 2. Particle
            if (entity.tickCount % 2 == 0) {
                LostSagaParticleHelper.force(
                        world,
                        LostSagaItemModParticleTypes.BUBBLE_COSTUME_PARTICLE.get(),
                        entity.getX(), entity.getY() + (entity.getBbHeight() / 2.0), entity.getZ(),
                        1, 0, 0, 0, 0
                );
            }

            // 3. Bitiş kontrolü
            MobEffectInstance effectInstance = entity.getEffect(LostSagaItemModMobEffects.NEW_BUBBLE);
            // A duration of 1 is the last tick before the effect expires, so the finish routine
            // runs once at the end. It is skipped if the instance is already gone.
            if (effectInstance != null && effectInstance.getDuration() == 1) {
                NewBubbleTrap.finishBubbleTrap(world, entity);
            }
        }

        return true;
    }
}
