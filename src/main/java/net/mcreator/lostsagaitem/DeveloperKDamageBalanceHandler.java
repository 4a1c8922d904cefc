/*
 * At highest priority on the server, intercepts incoming damage that traces back to a living
 * DeveloperK and is not aimed at that DeveloperK itself. The source can be the attacker, an owner
 * id stored on the attacker or direct entity, or, when the call stack passes through DevK classes,
 * the nearest angry DevK within 64 blocks. The original event is cancelled and a capped amount is
 * reapplied as a mob attack from that DevK, with a cap that grows with boss level. A thread-local
 * flag lets the reapplied hit pass through this handler untouched.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class DeveloperKDamageBalanceHandler {

    /**
     * Set only around the nested hurt call, which fires this event again on the same thread.
     * Without the flag the handler would re-balance and re-hurt recursively. The finally block
     * resets it even if hurt throws.
     */
    private static final ThreadLocal<Boolean> REAPPLYING_PHYSICAL_DAMAGE =
            ThreadLocal.withInitial(() -> false);

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDevKIncomingDamage(LivingIncomingDamageEvent event) {
        if (REAPPLYING_PHYSICAL_DAMAGE.get()) {
            return;
        }

        LivingEntity target = event.getEntity();

        if (target == null || target.level().isClientSide()) {
            return;
        }

        if (!(target.level() instanceof ServerLevel world)) {
            return;
        }

        DeveloperKEntity devk = resolveDeveloperK(world, target, event.getSource());

        if (devk == null || !devk.isAlive() || target == devk) {
            return;
        }

        float originalDamage = event.getAmount();
        float balancedDamage = balanceDamage(devk, originalDamage);

        // Capping never raises damage and the cap is at least 4, so this branch only runs when the
        // incoming amount is zero or less.
        if (balancedDamage <= 0.0F) {
            event.setCanceled(true);
            return;
        }

        // The original event is always dropped. Its damage is replaced by the hurt call below,
        // never reduced in place.
        event.setCanceled(true);

        try {
            REAPPLYING_PHYSICAL_DAMAGE.set(true);

            // Clears the target's hurt-immunity window so the replacement hit, arriving right
            // after the cancelled one, is not absorbed.
            target.invulnerableTime = 0;

            // The source is always a mob attack by DevK, whatever kind of damage came in.
            target.hurt(
                    world.damageSources().mobAttack(devk),
                    balancedDamage
            );
        } finally {
            REAPPLYING_PHYSICAL_DAMAGE.set(false);
        }
    }

    /**
     * Example at +15: cap = 4 + 14 * 16 / 29 ≈ 11.72. An incoming 50 becomes 11.72, while an
     * incoming 3 stays 3.
     */
    private static float balanceDamage(DeveloperKEntity devk, float originalDamage) {
        int plus = getDevKVirtualPlus(devk);

        // +1  = 4
        // +30 = 20
        float levelCap = 4.0F + (plus - 1) * 16.0F / 29.0F;

        float balancedDamage = Math.min(originalDamage, levelCap);

        // Không được quá 20 máu trong bất kỳ trường hợp nào.
        return Math.max(0.0F, Math.min(20.0F, balancedDamage));
    }

    /**
     * Example: level 50 gives 1 + round(49 * 29 / 99) = 1 + round(14.35) = 15. Levels outside 1 to
     * 100 are clamped to +1 or +30.
     */
    private static int getDevKVirtualPlus(DeveloperKEntity devk) {
        int lvl = DeveloperKBossLevelHandler.getLevel(devk);

        // Level 1 = +1
        // Level 100 = +30
        return Math.max(1, Math.min(30, 1 + Math.round((lvl - 1) * 29.0F / 99.0F)));
    }

    /**
     * The first match wins, in this order: the attacker itself, the attacker's stored owner ids,
     * the direct entity's ids, then the stack-based fallback.
     */
    private static DeveloperKEntity resolveDeveloperK(
            ServerLevel world,
            LivingEntity target,
            DamageSource source
    ) {
        Entity attacker = source.getEntity();

        if (attacker instanceof DeveloperKEntity devk) {
            return devk;
        }

        DeveloperKEntity fromEntityData = resolveFromEntityData(world, attacker);

        if (fromEntityData != null) {
            return fromEntityData;
        }

        Entity direct = source.getDirectEntity();

        DeveloperKEntity fromDirectData = resolveFromEntityData(world, direct);

        if (fromDirectData != null) {
            return fromDirectData;
        }

        // Cho các đòn DevK gọi trực tiếp target.hurt(...).
        //
        // Không quét toàn server.
        // Chỉ nhận DeveloperK đang nổi giận gần nhất.
        if (isDeveloperKStackCall()) {
            return nearestAngryDeveloperK(world, target);
        }

        return null;
    }

    /**
     * Keys are tried in a fixed order. A key whose entity is missing from this level, or is not a
     * DeveloperK, falls through to the next key. OwnerId is read as an integer entity id, not a
     * UUID.
     */
    private static DeveloperKEntity resolveFromEntityData(ServerLevel world, Entity entity) {
        if (entity == null) {
            return null;
        }

        if (entity instanceof DeveloperKEntity devk) {
            return devk;
        }

        CompoundTag data = entity.getPersistentData();

        if (data.hasUUID("DevKOwnerUUID")) {
            Entity owner = world.getEntity(data.getUUID("DevKOwnerUUID"));

            if (owner instanceof DeveloperKEntity devk) {
                return devk;
            }
        }

        if (data.hasUUID("OwnerUUID")) {
            Entity owner = world.getEntity(data.getUUID("OwnerUUID"));

            if (owner instanceof DeveloperKEntity devk) {
                return devk;
            }
        }

        if (data.hasUUID("SummonMasterUUID")) {
            Entity owner = world.getEntity(data.getUUID("SummonMasterUUID"));

            if (owner instanceof DeveloperKEntity devk) {
                return devk;
            }
        }

        if (data.contains("OwnerId")) {
            Entity owner = world.getEntity(data.getInt("OwnerId"));

            if (owner instanceof DeveloperKEntity devk) {
                return devk;
            }
        }

        return null;
    }

    /**
     * Squared distances are enough to rank candidates. The result is null when no living angry
     * DevK is inside the box.
     */
    private static DeveloperKEntity nearestAngryDeveloperK(
            ServerLevel world,
            LivingEntity target
    ) {
        DeveloperKEntity best = null;
        double bestDist = Double.MAX_VALUE;

        // The box is grown by 64 blocks on every side, so farther DevKs are never considered.
        AABB area = target.getBoundingBox().inflate(64.0D);

        for (DeveloperKEntity devk : world.getEntitiesOfClass(DeveloperKEntity.class, area)) {
            if (!devk.isAlive() || !devk.isAngryMode()) {
                continue;
            }

            double dist = devk.distanceToSqr(target);

            if (dist < bestDist) {
                bestDist = dist;
                best = devk;
            }
        }

        return best;
    }

    /**
     * A frame counts only if its class is exactly DeveloperKEntity, so its nested or lambda
     * classes do not match. Any class whose name starts with the two handler prefixes also
     * matches, which covers their nested classes.
     */
    private static boolean isDeveloperKStackCall() {
        for (StackTraceElement trace : Thread.currentThread().getStackTrace()) {
            String cls = trace.getClassName();

            if (cls.equals("net.mcreator.lostsagaitem.entity.DeveloperKEntity")) {
                return true;
            }

            if (cls.startsWith("net.mcreator.lostsagaitem.DeveloperKBossSkillHandler")) {
                return true;
            }

            if (cls.startsWith("net.mcreator.lostsagaitem.DeveloperKPassiveHandler")) {
                return true;
            }
        }

        return false;
    }
}
