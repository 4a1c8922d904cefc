/*
 * Flies a short-lived homing projectile mob at the nearest hostile living entity within 15 blocks.
 * On hitting it once, with damage credited to the owner, it bursts into particles and removes
 * itself. The owner is looked up each tick from the SummonMasterUUID persistent-data key, and
 * isAlly decides whom the wing may chase or hit. When DevKSummonHelper marks the wing as its
 * summon, the helper supplies lifetime, target and hit rules instead; otherwise the wing lives 40
 * ticks and fades out grey. A damaging hit slows the victim and heals a living player owner by 1.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.DevKSummonHelper;
import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class DevilWingSummonEntity extends Monster {

    /**
     * With no gravity, all motion comes from the velocity that tick sets and applies through move.
     */
    public DevilWingSummonEntity(EntityType<DevilWingSummonEntity> type, Level world) {
        super(type, world);
        this.setNoGravity(true);
    }

    /** 주인 본인·동맹 플레이어·길들인 동물·마네킹·같은 주인의 소환물은 아군으로 판정 */
    private static boolean isAlly(Entity e, Entity owner) {
        // With no owner nothing is an ally, so every living entity except other wings can be
        // chased and hit.
        if (owner == null) return false;
        if (e == owner) return true;
        // For a player owner, any other player is decided here by isAlliedTo alone and never
        // reaches the tag checks below.
        if (owner instanceof Player playerOwner) {
            if (e instanceof Player p) return playerOwner.isAlliedTo(p);
            if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(playerOwner)) return true;
            
            // 마네킹(ArmorStand)은 플레이어의 동료로 간주
            if (e instanceof ArmorStand) return true;
        }
        // Same-owner summons match on any of three UUID keys. The three boolean flags make witch,
        // bugs and lich summons allies of any player owner, whoever summoned them.
        CompoundTag nbt = e.getPersistentData();
        if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
        if (nbt.hasUUID("DevKOwnerUUID") && nbt.getUUID("DevKOwnerUUID").equals(owner.getUUID())) return true;
        if (owner instanceof Player && (nbt.getBoolean("IsWitchSummon")
                || nbt.getBoolean("IsBugsSummon")
                || nbt.getBoolean("IsLichSummon"))) return true;
        return false;
    }

@Override
    public void tick() {
        super.tick();

        // The client does nothing beyond the base tick.
        if (this.level().isClientSide()) return;

        // 1. 무채색 잔상 (Outer Dark Particles)
        if (this.level() instanceof ServerLevel particleWorld) {
            // One tiny black dust particle per tick at the current spot leaves a trail behind the
            // flight.
            LostSagaParticleHelper.force(particleWorld, new DustParticleOptions(new Vector3f(0.0f, 0.0f, 0.0f), 0.35f), this.getX(), this.getY() + 0.2, this.getZ(), 1, 0, 0, 0, 0);
        }

        // 2. 수명 기반 소멸 확인
        if (DevKSummonHelper.isDevKSummon(this)) {
            // A false result means the helper has ended this summon, so the rest of the tick is
            // skipped.
            if (!DevKSummonHelper.tickLifeOrDiscard(this)) return;
        } else if (this.tickCount > 40) {
            // Without the helper, tick 41 ends the flight with a grey burst.
            explodeDying(false);
            return;
        }

        // 3. 주인 정보 캐싱
        Entity ownerEntity = null;
        Player ownerPlayer = null;
        if (this.level() instanceof ServerLevel world) {
            // The owner is resolved again each tick. getEntity gives null when the owner is not
            // loaded in this level, and isAlly then treats everyone as hostile.
            if (this.getPersistentData().hasUUID("SummonMasterUUID")) {
                UUID masterId = this.getPersistentData().getUUID("SummonMasterUUID");
                ownerEntity = world.getEntity(masterId);
                if (ownerEntity instanceof Player p) ownerPlayer = p;
            }
        }
        // Effectively final copies are needed because the filter lambda below captures them.
        final Entity finalOwnerEntity = ownerEntity;
        final Player finalOwnerPlayer = ownerPlayer;

        // 4. 타겟팅 로직
        LivingEntity target = null;
        if (DevKSummonHelper.isDevKSummon(this) && this.level() instanceof ServerLevel serverLevel) {
            target = DevKSummonHelper.targetFor(serverLevel, this, 15.0);
        } else {
            List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(15.0),
                    e -> e.isAlive() && !(e instanceof DevilWingSummonEntity) && !isAlly(e, finalOwnerEntity));
            // 가장 가까운 적을 타겟으로 선택
            targets.sort(Comparator.comparingDouble(this::distanceToSqr));
            // The list is sorted by squared distance to this wing, so index 0 is the nearest; an
            // empty list leaves no target.
            target = targets.isEmpty() ? null : targets.get(0);
        }

        // 5. 호밍 비행
        Vec3 currentMovement = this.getDeltaMovement();
        if (target != null) {
            // Steering strength starts at 0.02 and grows 0.005 per tick, giving 0.07 at tick 10
            // and reaching the 0.12 cap at tick 20.
            double homingStrength = Math.min(0.12, 0.02 + this.tickCount * 0.005);
            Vec3 dest = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(this.position()).normalize();
            // The new velocity keeps 85% of the old one and adds the pull toward the target's
            // mid-height, so turns are gradual. A squared length above 0.36 is clamped to speed
            // 0.6.
            Vec3 newMove = currentMovement.scale(0.85).add(dest.scale(homingStrength));
            if (newMove.lengthSqr() > 0.36) newMove = newMove.normalize().scale(0.6);
            this.setDeltaMovement(newMove);
        } else if (currentMovement.lengthSqr() > 0.001) {
            // With no target the wing keeps flying straight at 0.6, while a wing with squared
            // speed up to 0.001 stays still.
            this.setDeltaMovement(currentMovement.normalize().scale(0.6));
        }

        // A solid block at or under its position adds 0.15 upward velocity each tick, lifting the
        // wing off the ground.
        if (this.level().getBlockState(this.blockPosition().below()).isSolid() || this.level().getBlockState(this.blockPosition()).isSolid()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, 0.15, 0));
        }

        // 회전 로직
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() > 0.01) {
            // Yaw is atan2(z, x) minus 90 degrees to fit Minecraft's facing convention, and pitch
            // is the climb angle over horizontal distance. Below squared speed 0.01 the previous
            // facing is kept.
            float targetYaw = (float)(Mth.atan2(v.z, v.x) * (180F / Math.PI)) - 90.0F;
            this.setYRot(targetYaw);
            this.setXRot((float)(Mth.atan2(v.y, v.horizontalDistance()) * (180F / Math.PI)));
        }

        // Body and head follow the yaw so the model faces its flight direction.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();

        // move applies the velocity with block collision before the contact test.
        this.move(MoverType.SELF, this.getDeltaMovement());

        // 6. 공격 처리
        List<LivingEntity> hitList = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.3));
        for (LivingEntity victim : hitList) {
            if (victim instanceof DevilWingSummonEntity) continue;
            // Helper summons ask the helper whether they may hit; all others fall back to isAlly.
            boolean canHit = DevKSummonHelper.isDevKSummon(this)
                    ? DevKSummonHelper.canDevKSummonHit(this, victim)
                    : !isAlly(victim, finalOwnerEntity);
            if (!canHit) continue;

            // SummonDamage in persistent data overrides the default of 4.0.
            float dmg = this.getPersistentData().contains("SummonDamage") ? this.getPersistentData().getFloat("SummonDamage") : 4.0f;
            boolean damaged;
            // A player owner gets credit through a player-attack source; otherwise the damage is
            // attributed to the wing itself.
            if (finalOwnerEntity instanceof Player playerOwner) {
                damaged = victim.hurt(this.damageSources().playerAttack(playerOwner), dmg);
            } else {
                damaged = victim.hurt(this.damageSources().mobAttack(this), dmg);
            }

            // Only a hit that hurt accepts ends the wing, so at most one victim takes damage per
            // tick. A refused hit moves on to the next entity in the list.
            if (damaged) {
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BAT_HURT, SoundSource.NEUTRAL, 1.0f, 1.0f);
                
                if (finalOwnerPlayer != null && finalOwnerPlayer.isAlive()) {
                    // The owner heals 1 for each landed hit, shown by five red dust particles
                    // around them.
                    finalOwnerPlayer.heal(1.0f);
                    ((ServerLevel)this.level()).sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f), finalOwnerPlayer.getX(), finalOwnerPlayer.getY() + 1.0, finalOwnerPlayer.getZ(), 5, 0.2, 0.4, 0.2, 0.05);
                }
                explodeDying(true);
                return;
            }
        }
    }

    /**
     * Removes the wing after a burst of 15 dust particles, red for a hit and dark grey for a
     * timeout.
     */
    private void explodeDying(boolean isHit) {
        if (!this.level().isClientSide()) {
            Vector3f color = isHit ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.2f, 0.2f, 0.2f);
            ((ServerLevel)this.level()).sendParticles(new DustParticleOptions(color, 1.5f), this.getX(), this.getY() + 0.3, this.getZ(), 15, 0.2, 0.2, 0.2, 0.05);
        }
        this.discard();
    }

    /**
     * Always refuses damage, so the wing cannot be shot down by ordinary damage.
     */
    @Override
    public boolean hurt(DamageSource ds, float amount) { return false; }

    /**
     * Empty, so no natural spawn placement is registered.
     */
    public static void init(RegisterSpawnPlacementsEvent event) {}

    /**
     * Flying speed is added alongside health, though tick sets velocity directly and never reads
     * it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10).add(Attributes.FLYING_SPEED, 1.5);
    }
}
