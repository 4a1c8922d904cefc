/*
 * Implements an owned melee summon that hops around, follows its player owner, joins the owner's
 * fights and expires after a stored number of ticks. The SummonMasterUUID key in persistent data
 * ties it to the owner. The same key drives canAttack, which the nearest-target goal and the
 * owner-assist step use to spare the owner's side. Without that key, canAttack falls back to the
 * default and aiStep adds nothing, so the entity acts as an ordinary hostile mob. Hop timing and
 * remaining life are counters in persistent data, advanced during server aiStep.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * 杠喜之帽召唤实体 - 一只跳跳僵尸
 */
public class GangxiHatSummonEntity extends Monster {

    public GangxiHatSummonEntity(EntityType<GangxiHatSummonEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
    }

    @Override
    protected void registerGoals() {
        // FloatGoal keeps it swimming up in water. HurtByTargetGoal, at target priority 1, makes
        // it turn on whatever damaged it ahead of the nearest-target search.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.20, false));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Random interval 10 means roughly one search per ten checks. Line of sight is required
        // and canAttack is the filter.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::canAttack));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // An unowned summon uses the default rules.
        if (!this.getPersistentData().contains("SummonMasterUUID")) return super.canAttack(target);
        UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");

        if (target.getUUID().equals(ownerId)) return false;
        if (target instanceof Villager) return false;
        // Only the SummonMasterUUID key counts here, so summons that mark their owner under
        // another key are not spared.
        if (target.getPersistentData().contains("SummonMasterUUID") && target.getPersistentData().getUUID("SummonMasterUUID")
                .equals(ownerId)) return false;
        // Tamed animals owned by the master player are spared; the owner is looked up among the
        // players in this level.
        if (target instanceof TamableAnimal tame && tame.isOwnedBy(this.level().getPlayerByUUID(ownerId))) return false;

        return super.canAttack(target);
    }

    @Override
    public void aiStep() {
        super.aiStep();

        if (this.level().isClientSide()) return;

        if (this.getPersistentData().contains("SummonMasterUUID")) {
            ServerLevel world = (ServerLevel) this.level();
            UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");
            Player owner = world.getPlayerByUUID(ownerId);
            CompoundTag nbt = this.getPersistentData();

            // The summon is removed when its owner is offline, dead or in another level.
            if (owner == null || !owner.isAlive() || owner.level() != this.level()) {
                this.discard();
                return;
            }

            // 1. 距离检查
            double dist = this.distanceTo(owner);
            if (dist > 120.0) {
                this.discard();
                return;
            }
            if (dist > 30.0) {
                this.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                LostSagaParticleHelper.force(world, ParticleTypes.SOUL, this.getX(), this.getY() + 1.0, this.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
            }

            // 2. 跳跳行为
            if (this.onGround() && !this.getNavigation().isDone()) {
                int hop = nbt.getInt("GangxiHopTimer");
                if (hop <= 0) {
                    Vec3 look = this.getLookAngle();
                    this.setDeltaMovement(look.x * 0.4, 0.35, look.z * 0.4);
                    this.hurtMarked = true;
                    nbt.putInt("GangxiHopTimer", this.getTarget() != null ? 8 : 15);
                } else {
                    nbt.putInt("GangxiHopTimer", hop - 1);
                }
            }

            // 3. AI攻击
            LivingEntity masterTarget = owner.getLastHurtMob();
            if (masterTarget != null && masterTarget.isAlive() && masterTarget != this && this.distanceTo(masterTarget) <= 20.0 && canAttack(masterTarget)) {
                this.setTarget(masterTarget);
            }

            // 4. 寿命控制
            int life = nbt.getInt("GangxiLifespan");
            if (life <= 0) {
                LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 1.0, this.getZ(), 20, 0.3, 0.3, 0.3, 0.05);
                this.discard();
            } else {
                nbt.putInt("GangxiLifespan", life - 1);
            }
        }
    }

    @Override
    public SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }

    @Override
    public boolean hurt(DamageSource damagesource, float amount) {
        // Refuses damage from standing in fire and from any player hitting directly, not only the
        // owner, as well as fall and cactus damage. A player's arrow still hurts, because its
        // direct entity is the arrow.
        if (damagesource.is(DamageTypes.IN_FIRE) || damagesource.getDirectEntity() instanceof Player) {
            return false;
        }
        if (damagesource.is(DamageTypes.FALL) || damagesource.is(DamageTypes.CACTUS)) {
            return false;
        }
        return super.hurt(damagesource, amount);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {}

    public static AttributeSupplier.Builder createAttributes() {
        // 20 health and 3 attack damage. A follow range of 32 bounds how far the nearest-target
        // search looks.
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }
}
