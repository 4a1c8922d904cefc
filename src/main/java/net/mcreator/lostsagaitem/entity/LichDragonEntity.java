/*
 * A summoned flying dragon that stays for a fixed time, picks a target every server tick and
 * drains it with a green particle beam. For its first 26 ticks it only hovers and emits dust.
 * After that, tick() looks up the owner player from the SummonMasterUUID key in persistent data.
 * It prefers the owner's last-hurt mob, then the owner's last attacker, and otherwise falls back
 * to the nearest living Mob. It then shoves adjacent mobs and either attacks the target or flies
 * back to the owner. At 400 ticks it deals generic damage equal to its max health to itself, and
 * die() fires a one-time damaging burst guarded by the DidExplode flag.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Comparator;
import java.util.List;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class LichDragonEntity extends Monster {

    /**
     * Started on every client tick through animateWhen(true, ...), so this looping animation never
     * stops while the entity exists.
     */
    public final AnimationState animationState0 = new AnimationState();

    private int attackCooldown = 0;

    /**
     * Zero XP, persistence and no gravity: it never despawns and only moves through the velocity
     * that tick() sets directly.
     */
    public LichDragonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(false);
        this.setPersistenceRequired();
        this.setNoGravity(true);
    }

    /**
     * No goals are registered; all targeting, movement and attacking happen by hand in tick().
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public SoundEvent getHurtSound(DamageSource source) {
        // Both sounds are looked up by id in the sound registry, so the dragon reuses the ender
        // dragon's hurt and death sounds.
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.ender_dragon.hurt"));
    }

    @Override
    public SoundEvent getDeathSound() {
        return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.ender_dragon.death"));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is any player, including the owner, is rejected outright;
        // mobs, the environment and its own timeout damage still pass through.
        if (source.getEntity() instanceof Player) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();

        // On the client only the animation runs; everything after this line is server logic, which
        // makes the ServerLevel cast below valid.
        if (this.level().isClientSide()) {
            this.animationState0.animateWhen(true, this.tickCount);
            return;
        }

        ServerLevel world = (ServerLevel) this.level();

        // Fase spawn portal hijau
        if (this.tickCount < 26) {
            // Ticks 0 to 25: velocity is zeroed and dust spawns each tick, and the early return
            // means no targeting or attacking happens yet.
            this.setDeltaMovement(0, 0, 0);
            LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0.1f, 0.8f, 0.1f), 2.0f),
                    this.getX(), this.getY() + 1.0, this.getZ(), 5, 0.5, 0.5, 0.5, 0.05);
            return;
        }

        // 400 ticks is 20 seconds at the normal 20 ticks per second.
        if (this.tickCount >= 400) {
            triggerTimeoutDeath(world);
            return;
        }

        // --- LOGIKA TARGETING ---
        net.minecraft.world.entity.player.Player owner = null;
        // The owner resolves only while that player is online in this level; otherwise owner stays
        // null and the dragon neither inherits targets nor follows anyone.
        if (this.getPersistentData().contains("SummonMasterUUID")) {
            java.util.UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");
            owner = world.getPlayerByUUID(ownerId);
        }

        net.minecraft.world.entity.LivingEntity target = this.getTarget();

        // The owner's choice overrides the dragon's own target every tick: first the mob the owner
        // last hurt, then the mob that last hurt the owner, each only if alive and not this
        // dragon.
        if (owner != null) {
            net.minecraft.world.entity.LivingEntity ownerTarget = owner.getLastHurtMob();
            if (ownerTarget != null && ownerTarget.isAlive() && ownerTarget != this) {
                target = ownerTarget;
            } else {
                net.minecraft.world.entity.LivingEntity ownerAttacker = owner.getLastHurtByMob();
                if (ownerAttacker != null && ownerAttacker.isAlive() && ownerAttacker != this) {
                    target = ownerAttacker;
                }
            }
        }

        // A target beyond 15 blocks is dropped, e.g. one at 16 blocks is replaced by the closest
        // mob in a box grown 12 blocks on every side, whose corners reach farther than 12.
        if (target == null || !target.isAlive() || this.distanceTo(target) > 15.0) {
            target = null;
            net.minecraft.world.phys.AABB searchBox = this.getBoundingBox().inflate(12.0);
            List<net.minecraft.world.entity.Mob> enemies = world.getEntitiesOfClass(
                    net.minecraft.world.entity.Mob.class, searchBox, e -> e != this && e.isAlive());
            // Sorting by squared distance lets the loop take the first acceptable mob as the
            // nearest one.
            enemies.sort(Comparator.comparingDouble(e -> e.distanceToSqr(this)));
            for (net.minecraft.world.entity.Mob e : enemies) {
                // Jangan set target pada owner
                if (owner != null && e.getUUID().equals(owner.getUUID())) continue;
                target = e;
                break;
            }
        }

        // A null target here clears any previous target, so the owner-follow branch below runs
        // instead.
        this.setTarget(target);

        // --- PASSIVE KNOCKBACK ---
        net.minecraft.world.phys.AABB passiveKnockbackBox = this.getBoundingBox().inflate(1.0);
        world.getEntitiesOfClass(net.minecraft.world.entity.Mob.class, passiveKnockbackBox, e -> e != this && e.isAlive()).forEach(e -> {
            // The mob whose UUID matches the stored owner key is not pushed.
            if (this.getPersistentData().contains("SummonMasterUUID") && e.getUUID().equals(this.getPersistentData().getUUID("SummonMasterUUID"))) return;

            // When both positions coincide, normalize() yields a zero vector, so there is no
            // horizontal push. knockback pushes against the direction it is given.
            Vec3 awayDir = e.position().subtract(this.position()).normalize();
            e.knockback(0.3, -awayDir.x, -awayDir.z);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 0, false, false));
        });

        // --- AI MOVEMENT & ATTACK ---
        if (target != null) {
            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            // atan2 measures from +X, and subtracting 90 turns that into a yaw where 0 faces +Z,
            // e.g. a target straight along +Z gives atan2(1,0)=90° and yaw 0.
            float targetYaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.setYRot(targetYaw);
            this.setYBodyRot(targetYaw);
            this.setYHeadRot(targetYaw);

            this.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());

            // It aims two blocks above the target's feet so it hovers over it.
            Vec3 targetPos = new Vec3(target.getX(), target.getY() + 2.0, target.getZ());
            Vec3 dir = targetPos.subtract(this.position());

            // Farther than 6 blocks (36 squared) it flies at 0.25 blocks per tick; closer, it only
            // corrects height by 10% of the gap per tick, e.g. 3 blocks below gives 0.3 upward.
            if (dir.lengthSqr() > 36) {
                this.setDeltaMovement(dir.normalize().scale(0.25));
            } else {
                this.setDeltaMovement(0, (targetPos.y - this.getY()) * 0.1, 0);
            }

            // Degrees to radians for the Mth trig calls.
            float headYaw = this.getYHeadRot() * (float)(Math.PI / 180F);
            float headPitch = this.getXRot() * (float)(Math.PI / 180F);

            double jarakMaju = 4.0;
            double tinggiMulut = 3.5;

            // The beam starts 4.0 blocks ahead along the head yaw and 3.5 above the feet;
            // -sin/+cos follows the game's facing, so yaw 0 puts the mouth at z+4.
            double mouthX = this.getX() - Mth.sin(headYaw) * jarakMaju;
            double mouthY = this.getY() + tinggiMulut - Mth.sin(headPitch) * jarakMaju;
            double mouthZ = this.getZ() + Mth.cos(headYaw) * jarakMaju;

            Vec3 headPos = new Vec3(mouthX, mouthY, mouthZ);
            // getY(0.5) aims at the target's mid-height.
            Vec3 enemyPos = new Vec3(target.getX(), target.getY(0.5), target.getZ());

            Vec3 spitDir = enemyPos.subtract(headPos).normalize();
            double dist = enemyPos.distanceTo(headPos);

            // One light-green dust point every 0.2 blocks, e.g. a 10-block beam gives 51 points.
            for (double i = 0; i <= dist; i += 0.2) {
                Vec3 p = headPos.add(spitDir.scale(i));
                LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0.2f, 1.0f, 0.2f), 1.5f),
                        p.x, p.y, p.z, 5, 0.01, 0.01, 0.01, 0);

                // The remainder test adds darker dust at roughly every third point, giving the
                // beam a banded look.
                if (i % 0.6 < 0.2) {
                    LostSagaParticleHelper.force(world, new DustParticleOptions(new org.joml.Vector3f(0.0f, 0.5f, 0.0f), 1.2f),
                            p.x, p.y, p.z, 3, 0.01, 0.01, 0.01, 0);
                }
            }

            if (this.tickCount % 8 == 0) {
                world.playSound(null, headPos.x, headPos.y, headPos.z, SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.HOSTILE, 0.4f, 2.0f);
            }

            // A 0.02-per-tick pull along the beam; hurtMarked makes the server send the changed
            // velocity to the client.
            Vec3 pushDir = spitDir.scale(0.02);
            target.setDeltaMovement(target.getDeltaMovement().add(pushDir));
            target.hurtMarked = true;

            // Every 5 ticks the target takes 4 damage credited to the dragon and poison II for 80
            // ticks.
            if (this.tickCount % 5 == 0) {
                target.hurt(this.damageSources().mobAttack(this), 4.0F);
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1, false, false));
            }

        } else if (owner != null) {
            double dx = owner.getX() - this.getX();
            double dz = owner.getZ() - this.getZ();
            float targetYaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.setYRot(targetYaw);
            this.setYBodyRot(targetYaw);
            this.setYHeadRot(targetYaw);

            // With no target it follows the owner 2.5 blocks above them: beyond 5 blocks it flies
            // at 0.3 per tick, at 40 blocks or more (1600 squared) it teleports, and within 5 it
            // only adjusts height.
            Vec3 ownerPos = new Vec3(owner.getX(), owner.getY() + 2.5, owner.getZ());
            Vec3 dir = ownerPos.subtract(this.position());
            if (dir.lengthSqr() > 25 && dir.lengthSqr() < 1600) {
                this.setDeltaMovement(dir.normalize().scale(0.3));
            } else if (dir.lengthSqr() >= 1600) {
                this.teleportTo(ownerPos.x, ownerPos.y, ownerPos.z);
            } else {
                this.setDeltaMovement(0, (ownerPos.y - this.getY()) * 0.1, 0);
            }
        }
    }

    private void triggerTimeoutDeath(ServerLevel world) {
        // Generic damage has no player source, so it passes the hurt() filter; it equals the full
        // max health.
        this.hurt(this.damageSources().generic(), this.getMaxHealth());
    }

    @Override
    public void die(DamageSource source) {
        // The DidExplode flag keeps the burst from firing again if die() is called more than once
        // on the server.
        super.die(source);
        if (this.level() instanceof ServerLevel world && !this.level().isClientSide() && !this.getPersistentData().getBoolean("DidExplode")) {
            this.getPersistentData().putBoolean("DidExplode", true);
            triggerDeathExplosion(world);
        }
    }

    private void triggerDeathExplosion(ServerLevel world) {
        // 200 enchant particles around the body, then 6 damage to every living entity in a box
        // five blocks larger, skipping itself, dead entities and the stored owner.
        LostSagaParticleHelper.force(world, net.minecraft.core.particles.ParticleTypes.ENCHANT,
                this.getX(), this.getY() + 3.0, this.getZ(), 200, 1.5, 3.0, 1.5, 0.0);

        world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0f, 0.5f);

        net.minecraft.world.phys.AABB boomBox = this.getBoundingBox().inflate(5.0);
        List<net.minecraft.world.entity.LivingEntity> entities = world.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class, boomBox);
        for (net.minecraft.world.entity.LivingEntity e : entities) {
            if (e == this || !e.isAlive()) continue;
            if (this.getPersistentData().contains("SummonMasterUUID") && e.getUUID().equals(this.getPersistentData().getUUID("SummonMasterUUID"))) continue;
            e.hurt(this.damageSources().mobAttack(this), 6.0f);
        }
    }

    /**
     * Nothing is registered here, so no spawn placement is set for this entity.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    public static AttributeSupplier.Builder createAttributes() {
        // SCALE 0.6 draws it at 60% size; the mouth offsets in tick() are fixed and are not scaled
        // with it.
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.SCALE, 0.6);
    }
}
