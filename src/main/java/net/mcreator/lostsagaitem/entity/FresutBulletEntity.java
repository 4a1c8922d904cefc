/*
 * Implements a small, undamageable homing projectile as a flying mob that flies at a stored
 * target's eyes and strikes on contact. All state lives in persistent data: TargetUUID picks the
 * victim and OwnerUUID credits the damage. IsCrazy, CrazyLife and BounceTimer switch it into a
 * mode where it bounces away after each hit and keeps attacking until its life runs out. Each
 * server aiStep validates the target, then counts down, homes and tests for a hit, in that order.
 * A plain bullet is removed after its first hit.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class FresutBulletEntity extends Monster {
    public FresutBulletEntity(EntityType<FresutBulletEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(false);
        // Together with removeWhenFarAway returning false, this keeps the bullet from despawning;
        // it leaves only through discard() in aiStep.
        this.setPersistenceRequired();
        this.moveControl = new FlyingMoveControl(this, 10, true);
        this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // One fifth of the registered width and height.
        return super.getDefaultDimensions(pose).scale(0.2F);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public boolean causeFallDamage(float l, float d, DamageSource source) { return false; }

    /**
     * Every damage source is rejected, and explosions are ignored as well.
     */
    @Override
    public boolean hurt(DamageSource damagesource, float amount) { return false; }

    @Override
    public boolean ignoreExplosion(Explosion explosion) { return true; }

    // Gravity is always disabled
    public void setNoGravity(boolean ignored) {
        // The argument is ignored, so no caller can turn gravity back on.
        super.setNoGravity(true);
    }

    @Override
    public void aiStep() {
        super.aiStep();

        this.setNoGravity(true);

        if (this.level().isClientSide()) return;

        ServerLevel world = (ServerLevel) this.level();

        CompoundTag data = this.getPersistentData();

        // 1. Target lookup
        if (!data.contains("TargetUUID")) {
            // A bullet with no target, or whose target is unloaded, dead or not living, is removed
            // at once.
            this.discard();
            return;
        }

        UUID targetId = data.getUUID("TargetUUID");
        Entity target = world.getEntity(targetId);

        if (target == null || !target.isAlive() || !(target instanceof LivingEntity livingTarget)) {
            this.discard();
            return;
        }

        // 2. Crazy-mode lifetime
        int crazyLife = data.getInt("CrazyLife");
        boolean isCrazy = data.getBoolean("IsCrazy");

        // A crazy bullet with CrazyLife of 0 or less is removed. One created with IsCrazy but no
        // CrazyLife is gone on its first server tick.
        if (isCrazy && crazyLife <= 0) {
            this.discard();
            return;
        }

        // 3. Bounce cooldown
        int bounceTimer = data.getInt("BounceTimer");
        // During the 15-tick cooldown after a bounce, homing is skipped and the bounce velocity
        // carries the bullet; crazy life still drops by one.
        if (bounceTimer > 0) {
            data.putInt("BounceTimer", bounceTimer - 1);
            if (isCrazy) data.putInt("CrazyLife", crazyLife - 1);
            return;
        }

        // 4. Home in on the target's eyes
        Vec3 dir = target.getEyePosition().subtract(this.position()).normalize();
        // Moves 1.5 blocks per tick straight at the eyes. The yaw is atan2 converted to degrees,
        // minus 90 to match the game's yaw convention.
        this.setDeltaMovement(dir.scale(1.5));
        this.setYRot((float)(Math.atan2(dir.z, dir.x) * 57.29577951308232D) - 90.0F);
        this.yBodyRot = this.getYRot();

        // 5. Hit, measured from the eyes it homes in on
        if (this.position().distanceTo(target.getEyePosition()) < 1.5) {
            Player owner = data.contains("OwnerUUID") ? world.getPlayerByUUID(data.getUUID("OwnerUUID")) : null;

            // Deals 4 damage credited to the owner if that player is online, otherwise magic
            // damage. hurtMarked sends the knockback velocity to clients.
            livingTarget.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().magic(), 4.0F);
            livingTarget.setDeltaMovement(dir.x * 0.5, 0.3, dir.z * 0.5);
            livingTarget.hurtMarked = true;

            if (isCrazy) {
                Vec3 bounceDir = new Vec3((world.random.nextDouble() - 0.5) * 2, 0.8, (world.random.nextDouble() - 0.5) * 2);
                this.setDeltaMovement(bounceDir);
                data.putInt("BounceTimer", 15);
                data.putInt("CrazyLife", crazyLife - 1);
            } else {
                this.discard();
            }
        } else if (isCrazy) {
            data.putInt("CrazyLife", crazyLife - 1);
        }
    }

    public static void init(RegisterSpawnPlacementsEvent event) {}

    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        builder = builder.add(Attributes.MOVEMENT_SPEED, 0.0);
        builder = builder.add(Attributes.MAX_HEALTH, 100);
        builder = builder.add(Attributes.FLYING_SPEED, 0.0);
        return builder;
    }
}
