/*
 * Keeps an entity pinned in place on the server while it has the NEW_ROOT effect: movement and
 * flying speed are zeroed, and jumps, knockback and mounting are suppressed. Root state lives in
 * the entity's persistent NBT under the NewRoot keys: a rooted flag, the saved no-gravity value,
 * an anchor point, and whether that anchor sits on found ground. applyNewRoot adds the effect;
 * each post-tick then calls startOrMaintainRoot, which sets the anchor once and afterwards pulls
 * the entity back to it. Expiry, removal or a missing effect on tick lead to clearNewRoot, which
 * restores gravity and attributes and deletes the keys. Teleports move the anchor to the
 * destination.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class NewRootEffectHandler {

    /**
     * Set once root setup has run; isNewRooted and the event handlers read this flag, not the
     * effect.
     */
    private static final String TAG_ROOTED = "NewRootRooted";
    /**
     * Exists only while clearNewRoot runs, so tick and effect handlers fired during cleanup
     * neither restart nor re-clear the root.
     */
    private static final String TAG_CLEARING = "NewRootClearing";

    /**
     * getBoolean returns false for a missing key, so this flag tells a saved false apart from a
     * value never saved.
     */
    private static final String TAG_HAS_OLD_NO_GRAVITY = "NewRootHasOldNoGravity";
    private static final String TAG_OLD_NO_GRAVITY = "NewRootOldNoGravity";

    private static final String TAG_ANCHOR_X = "NewRootAnchorX";
    private static final String TAG_ANCHOR_Y = "NewRootAnchorY";
    private static final String TAG_ANCHOR_Z = "NewRootAnchorZ";
    /**
     * True when the anchor Y came from findGroundY; false when the anchor is just the current
     * position and the entity is still meant to fall.
     */
    private static final String TAG_GROUND_LOCKED = "NewRootGroundLocked";

    /**
     * Per-axis tolerance in blocks before the entity is teleported back to its anchor.
     */
    private static final double DRIFT_LIMIT = 0.05D;
    private static final double TELEPORT_UPDATE_LIMIT = 4.0D;

    /**
     * Fixed ids let the modifiers be added only once and removed later by the same id.
     */
    private static final ResourceLocation NEW_ROOT_SPEED_ZERO_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_root_speed_zero");

    private static final ResourceLocation NEW_ROOT_FLYING_SPEED_ZERO_ID =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_root_flying_speed_zero");

    /**
     * Because this reads only the NBT flag, it stays true between the effect ending and
     * clearNewRoot running.
     */
    public static boolean isNewRooted(LivingEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(TAG_ROOTED);
    }

    public static void applyNewRoot(LivingEntity target, int durationTicks) {
        if (target == null || !target.isAlive() || target.level().isClientSide()) return;

        if (durationTicks <= 0) return;

        // Amplifier 0, not ambient, particles hidden, icon shown; the root starts at once instead
        // of waiting for the next tick.
        target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ROOT, durationTicks, 0, false, false, true));
        startOrMaintainRoot(target);
    }

    /**
     * Runs every tick while the effect is active: it does nothing during clearing, clears a stale
     * root when the effect is gone, sets up on first use, then enforces the lock.
     */
    public static void startOrMaintainRoot(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return;

        CompoundTag data = entity.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) return;

        if (!entity.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) {
            if (data.getBoolean(TAG_ROOTED)) {
                clearNewRoot(entity);
            }

            return;
        }

        if (!data.getBoolean(TAG_ROOTED)) {
            data.putBoolean(TAG_ROOTED, true);

            // Saved only once, because the next steps force gravity on, and a second save would
            // record false over the real value.
            if (!data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
                data.putBoolean(TAG_HAS_OLD_NO_GRAVITY, true);
                data.putBoolean(TAG_OLD_NO_GRAVITY, entity.isNoGravity());
            }

            // Provisional anchor at the current position; forceGroundAnchor replaces it with the
            // ground below when it finds any.
            data.putDouble(TAG_ANCHOR_X, entity.getX());
            data.putDouble(TAG_ANCHOR_Y, entity.getY());
            data.putDouble(TAG_ANCHOR_Z, entity.getZ());
            data.putBoolean(TAG_GROUND_LOCKED, false);

            // Gravity is forced on so an entity that had no gravity drops to its anchor.
            entity.setNoGravity(false);
            forceGroundAnchor(entity);

            if (entity.level() instanceof ServerLevel world) {
                spawnRootParticles(world, entity);
            }
        }

        lockRootedEntity(entity);

        // Repeats the particle spiral once every 20 ticks while rooted.
        if (entity.tickCount % 20 == 0 && entity.level() instanceof ServerLevel world) {
            spawnRootParticles(world, entity);
        }
    }

    /**
     * Enforces the root each tick; the speed modifiers are checked by id, so calling this
     * repeatedly adds nothing twice.
     */
    private static void lockRootedEntity(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();

        applySpeedZero(entity);
        applyFlyingSpeedZero(entity);

        entity.setSprinting(false);
        entity.setNoGravity(false);
        entity.fallDistance = 0.0F;

        if (entity instanceof Player player) {
            player.setShiftKeyDown(false);
        }

        if (entity instanceof Mob mob) {
            mob.setJumping(false);
            mob.getNavigation().stop();
            mob.setSpeed(0.0F);
        }

        // Repeats the ground search every tick until one succeeds, so a root started mid-air locks
        // once ground is found below.
        if (!data.getBoolean(TAG_GROUND_LOCKED)) {
            forceGroundAnchor(entity);
        }

        double anchorX = data.getDouble(TAG_ANCHOR_X);
        double anchorY = data.getDouble(TAG_ANCHOR_Y);
        double anchorZ = data.getDouble(TAG_ANCHOR_Z);

        double dx = entity.getX() - anchorX;
        double dy = entity.getY() - anchorY;
        double dz = entity.getZ() - anchorZ;

        // Only horizontal drift counts here, and 16.0 is a 4-block radius squared: dx=3, dz=3
        // gives 18 and re-anchors, while dx=3, dz=2 gives 13 and is pulled back.
        double horizontalDriftSqr = dx * dx + dz * dz;

        // Moved too far (e.g. teleported): re-anchor at the new position instead of pulling back
        if (horizontalDriftSqr > 16.0D) {
            data.putDouble(TAG_ANCHOR_X, entity.getX());
            data.putDouble(TAG_ANCHOR_Y, entity.getY());
            data.putDouble(TAG_ANCHOR_Z, entity.getZ());
            data.putBoolean(TAG_GROUND_LOCKED, false);

            forceGroundAnchor(entity);

            entity.hurtMarked = true;
            return;
        }

        if (data.getBoolean(TAG_GROUND_LOCKED)) {
            // Checked per axis: an entity 0.06 blocks off the anchor on any one axis is teleported
            // back.
            boolean drifted =
                    Math.abs(dx) > DRIFT_LIMIT
                            || Math.abs(dy) > DRIFT_LIMIT
                            || Math.abs(dz) > DRIFT_LIMIT;

            // Velocity is cleared every tick, so no motion can build up while locked.
            entity.setDeltaMovement(Vec3.ZERO);

            if (drifted) {
                entity.teleportTo(anchorX, anchorY, anchorZ);
            }
        } else {
            // Min keeps the more downward value: an upward 0.3 becomes -0.08, while -0.5 stays
            // -0.5, so the entity keeps falling while x and z are pulled back.
            double yMotion = Math.min(entity.getDeltaMovement().y, -0.08D);
            entity.setDeltaMovement(0.0D, yMotion, 0.0D);

            if (Math.abs(dx) > DRIFT_LIMIT || Math.abs(dz) > DRIFT_LIMIT) {
                entity.teleportTo(anchorX, entity.getY(), anchorZ);
            }
        }

        // Marking the entity sends the changed velocity to clients.
        entity.hurtMarked = true;
    }

    /**
     * Anchors on the ground below when it exists and locks there; with no ground it anchors at the
     * current position unlocked and pushes the entity downward.
     */
    private static void forceGroundAnchor(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();

        double groundY = findGroundY(entity);

        if (!Double.isNaN(groundY)) {
            data.putDouble(TAG_ANCHOR_X, entity.getX());
            data.putDouble(TAG_ANCHOR_Y, groundY);
            data.putDouble(TAG_ANCHOR_Z, entity.getZ());
            data.putBoolean(TAG_GROUND_LOCKED, true);

            // Teleports only when airborne or more than 0.12 off the ground height: standing at
            // 64.0 over ground at 64.01 needs no move.
            if (!entity.onGround() || Math.abs(entity.getY() - groundY) > 0.12D) {
                entity.teleportTo(entity.getX(), groundY, entity.getZ());
            }

            entity.setDeltaMovement(Vec3.ZERO);
            entity.fallDistance = 0.0F;
            entity.hurtMarked = true;
            return;
        }

        data.putDouble(TAG_ANCHOR_X, entity.getX());
        data.putDouble(TAG_ANCHOR_Y, entity.getY());
        data.putDouble(TAG_ANCHOR_Z, entity.getZ());
        data.putBoolean(TAG_GROUND_LOCKED, false);

        entity.setNoGravity(false);
        entity.setDeltaMovement(0.0D, Math.min(entity.getDeltaMovement().y, -0.08D), 0.0D);
        entity.fallDistance = 0.0F;
        entity.hurtMarked = true;
    }

    // Scans downward for the first block with a collision shape; NaN if none found
    private static double findGroundY(LivingEntity entity) {
        // Off the server there is no world to scan, so the caller takes the no-ground branch.
        if (!(entity.level() instanceof ServerLevel world)) {
            return Double.NaN;
        }

        int x = entity.getBlockX();
        int z = entity.getBlockZ();

        int startY = entity.getBlockY();
        int minY = world.getMinBuildHeight();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The scan starts at the entity's own block. It returns the top of the block's collision
        // shape plus 0.01. Standing at Y 64.0 over a solid block at 63 gives 64.01, and a bottom
        // slab at 63 gives 63.51.
        for (int y = startY; y >= minY; y--) {
            pos.set(x, y, z);

            VoxelShape shape = world.getBlockState(pos).getCollisionShape(world, pos);

            if (!shape.isEmpty()) {
                return y + shape.max(Direction.Axis.Y) + 0.01D;
            }
        }

        return Double.NaN;
    }

    /**
     * The clearing flag is set first, so handlers triggered during cleanup return early.
     */
    private static void clearNewRoot(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return;

        CompoundTag data = entity.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) return;

        data.putBoolean(TAG_CLEARING, true);

        removeSpeedZero(entity);
        removeFlyingSpeedZero(entity);

        // Restores the original no-gravity value only if one was saved at setup.
        if (data.getBoolean(TAG_HAS_OLD_NO_GRAVITY)) {
            entity.setNoGravity(data.getBoolean(TAG_OLD_NO_GRAVITY));
        }

        // Horizontal motion is cleared and upward motion dropped, while a fall already in progress
        // continues.
        entity.setDeltaMovement(0.0D, Math.min(entity.getDeltaMovement().y, 0.0D), 0.0D);
        entity.hurtMarked = true;

        entity.setSprinting(false);

        data.remove(TAG_ROOTED);
        data.remove(TAG_HAS_OLD_NO_GRAVITY);
        data.remove(TAG_OLD_NO_GRAVITY);
        data.remove(TAG_ANCHOR_X);
        data.remove(TAG_ANCHOR_Y);
        data.remove(TAG_ANCHOR_Z);
        data.remove(TAG_GROUND_LOCKED);
        // The clearing flag is removed last, after every other root key is gone.
        data.remove(TAG_CLEARING);
    }

    /**
     * ADD_MULTIPLIED_BASE with -1.0 subtracts the full base: a base of 0.1 with no other modifiers
     * ends at 0.1 - 0.1 = 0. Entities without the attribute are skipped.
     */
    private static void applySpeedZero(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed == null) return;

        if (!speed.hasModifier(NEW_ROOT_SPEED_ZERO_ID)) {
            speed.addTransientModifier(
                    new AttributeModifier(
                            NEW_ROOT_SPEED_ZERO_ID,
                            -1.0D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                    )
            );
        }
    }

    private static void removeSpeedZero(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);

        if (speed != null && speed.hasModifier(NEW_ROOT_SPEED_ZERO_ID)) {
            speed.removeModifier(NEW_ROOT_SPEED_ZERO_ID);
        }
    }

    /**
     * Same zeroing for flying speed; entities without a FLYING_SPEED attribute get null and are
     * skipped.
     */
    private static void applyFlyingSpeedZero(LivingEntity entity) {
        AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

        if (flying == null) return;

        if (!flying.hasModifier(NEW_ROOT_FLYING_SPEED_ZERO_ID)) {
            flying.addTransientModifier(
                    new AttributeModifier(
                            NEW_ROOT_FLYING_SPEED_ZERO_ID,
                            -1.0D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                    )
            );
        }
    }

    private static void removeFlyingSpeedZero(LivingEntity entity) {
        AttributeInstance flying = entity.getAttribute(Attributes.FLYING_SPEED);

        if (flying != null && flying.hasModifier(NEW_ROOT_FLYING_SPEED_ZERO_ID)) {
            flying.removeModifier(NEW_ROOT_FLYING_SPEED_ZERO_ID);
        }
    }

    /**
     * Moves the anchor to the teleport target unlocked, so the next lock searches for ground there
     * instead of pulling the entity back.
     */
    private static void updateAnchorAfterTeleport(LivingEntity entity, double targetX, double targetY, double targetZ) {
        CompoundTag data = entity.getPersistentData();

        if (!data.getBoolean(TAG_ROOTED)) return;

        data.putDouble(TAG_ANCHOR_X, targetX);
        data.putDouble(TAG_ANCHOR_Y, targetY);
        data.putDouble(TAG_ANCHOR_Z, targetZ);
        data.putBoolean(TAG_GROUND_LOCKED, false);
    }

    // Rising spiral of particles around the rooted entity
    private static void spawnRootParticles(ServerLevel world, LivingEntity entity) {
        double x = entity.getX();
        double y = entity.getY() + 0.05D;
        double z = entity.getZ();

        // 34 points at 0.37 radians apart make about two turns of radius 0.7, rising 0.048 per
        // point to about 1.58 above the start, each jittered by up to 0.0275 sideways.
        for (int i = 0; i < 34; i++) {
            double angle = i * 0.37D;
            double radius = 0.7D;

            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;
            double offsetY = i * 0.048D;

            offsetX += (Math.random() - 0.5D) * 0.055D;
            offsetZ += (Math.random() - 0.5D) * 0.055D;

            LostSagaParticleHelper.force(
                    world,
                    ParticleTypes.HAPPY_VILLAGER,
                    x + offsetX,
                    y + offsetY,
                    z + offsetZ,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.02D
            );
        }
    }

    @SubscribeEvent
    public static void onEntityTickPost(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living)) return;

        if (living.level().isClientSide()) return;

        CompoundTag data = living.getPersistentData();

        if (data.getBoolean(TAG_CLEARING)) {
            return;
        }

        if (data.getBoolean(TAG_ROOTED) && !living.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) {
            clearNewRoot(living);
            return;
        }

        if (living.hasEffect(LostSagaItemModMobEffects.NEW_ROOT)) {
            startOrMaintainRoot(living);
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide()) return;

        if (event.getEffectInstance() == null) return;

        if (event.getEffectInstance().getEffect().equals(LostSagaItemModMobEffects.NEW_ROOT)) {
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
                clearNewRoot(event.getEntity());
            }
        }
    }

    @SubscribeEvent
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (event.getEntity() == null || event.getEntity().level().isClientSide()) return;

        if (event.getEffect().equals(LostSagaItemModMobEffects.NEW_ROOT)) {
            if (!event.getEntity().getPersistentData().getBoolean(TAG_CLEARING)) {
                clearNewRoot(event.getEntity());
            }
        }
    }

    @SubscribeEvent
    public static void onRootedJump(LivingEvent.LivingJumpEvent event) {
        if (isNewRooted(event.getEntity())) {
            LivingEntity entity = event.getEntity();

            entity.setDeltaMovement(0.0D, Math.min(entity.getDeltaMovement().y, 0.0D), 0.0D);
            entity.hurtMarked = true;
        }
    }

    @SubscribeEvent
    public static void onRootedKnockback(LivingKnockBackEvent event) {
        if (isNewRooted(event.getEntity())) {
            event.setStrength(0.0F);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRootedMount(EntityMountEvent event) {
        Entity mounting = event.getEntityMounting();

        // Only mounting is blocked; a rooted entity can still dismount.
        if (event.isMounting() && mounting instanceof LivingEntity living) {
            if (isNewRooted(living)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRootedTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof LivingEntity living && isNewRooted(living)) {
            updateAnchorAfterTeleport(living, event.getTargetX(), event.getTargetY(), event.getTargetZ());
        }
    }
}
