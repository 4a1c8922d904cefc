/*
 * Keeps a DeveloperK that is not in angry mode out of combat. Mobs are blocked from choosing it as
 * a target and lose it if they already hold it. The DevK clears its own target and aggression and
 * is led back toward a home point saved in its persistent data. In angry mode none of this applies
 * and normal combat runs.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DeveloperKPeaceHandler {

    /**
     * Inside 18 blocks of home nothing is done. Between 18 and 24 a slower path is issued only
     * when navigation is idle.
     */
    private static final double HOME_RADIUS = 18.0D;
    /**
     * Beyond 24 blocks a path home at full speed is re-issued on every tick.
     */
    private static final double RETURN_RADIUS = 24.0D;

    @SubscribeEvent
    public static void onTargetChange(LivingChangeTargetEvent event) {
        // Only blocks new assignments of a calm DevK. An angry DevK can still be chosen as a
        // target.
        if (event.getNewAboutToBeSetTarget() instanceof DeveloperKEntity devk) {
            if (!devk.isAngryMode()) {
                event.setNewAboutToBeSetTarget(null);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity raw = event.getEntity();

        if (raw.level().isClientSide()) {
            return;
        }

        // Chỉ giữ hành vi DevK khi tốt.
        // KHÔNG tick mob thường khi DevK nổi giận.
        if (raw instanceof DeveloperKEntity devk) {
            tickGoodDeveloperK(devk);
            return;
        }

        // Quan trọng:
        // Nếu mob đang đuổi DevK mà DevK nổi giận thì không cho hủy target.
        if (raw instanceof Mob mob) {
            // Catches mobs that already hold a calm DevK as their target, which the change-target
            // listener does not see. The brain memory is also erased for brain-driven mobs. Any
            // throwable is swallowed so the tick still completes.
            if (mob.getTarget() instanceof DeveloperKEntity devk && !devk.isAngryMode()) {
                mob.setTarget(null);
                mob.getNavigation().stop();

                try {
                    mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static void tickGoodDeveloperK(DeveloperKEntity devk) {
        CompoundTag data = devk.getPersistentData();

        // Written once, before the angry check. Home is therefore the first position seen on a
        // server tick, even if the DevK is angry then, and it persists with the entity.
        if (!data.contains("DevKHomeX")) {
            data.putDouble("DevKHomeX", devk.getX());
            data.putDouble("DevKHomeY", devk.getY());
            data.putDouble("DevKHomeZ", devk.getZ());
        }

        // DevK nổi giận vẫn chiến như boss.
        if (devk.isAngryMode()) {
            return;
        }

        devk.setTarget(null);
        devk.setLastHurtByMob(null);
        devk.setAggressive(false);

        double hx = data.getDouble("DevKHomeX");
        double hy = data.getDouble("DevKHomeY");
        double hz = data.getDouble("DevKHomeZ");

        // The squared distance is compared with squared radii, so 24 blocks means 576.
        double distSqr = devk.distanceToSqr(hx, hy, hz);

        if (distSqr > RETURN_RADIUS * RETURN_RADIUS) {
            devk.getNavigation().moveTo(hx, hy, hz, 1.0D);
        } else if (distSqr > HOME_RADIUS * HOME_RADIUS) {
            if (devk.getNavigation().isDone()) {
                devk.getNavigation().moveTo(hx, hy, hz, 0.85D);
            }
        }
    }
}
