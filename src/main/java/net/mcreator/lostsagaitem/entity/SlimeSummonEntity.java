/*
 * Runs a summoned slime bound to the player stored under SummonMasterUUID. The slime is removed
 * once that player is offline, dead or in another dimension. On each server tick, aiStep teleports
 * it back when it strays, drops invalid targets, and picks a new one from the owner's recent
 * fights or from mobs chasing the owner. It also follows the owner when idle and pushes close mobs
 * aside every fourth tick. The SlimeEvo level in persistent data scales what doHurtTarget does on
 * a hit.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SlimeSummonEntity extends Monster {

	public SlimeSummonEntity(EntityType<SlimeSummonEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		this.setNoAi(false);
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
		this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.5D, true));
		// Priority 2 is left empty: following the owner happens directly in aiStep rather than as
		// a goal.
		this.goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.RandomStrollGoal(this, 0.8D));
		this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
	}

	@Override
	public boolean canAttack(LivingEntity target) {
		// Without an owner, vanilla rules apply. With one, the slime spares the owner, every
		// villager, summons of the same owner and the owner's tamed pets. Summons belonging to
		// other players can still be attacked.
		if (!this.getPersistentData().contains("SummonMasterUUID"))
			return super.canAttack(target);
		java.util.UUID ownerId = this.getPersistentData().getUUID("SummonMasterUUID");
		if (target.getUUID().equals(ownerId))
			return false;
		if (target instanceof net.minecraft.world.entity.npc.Villager)
			return false;
		// The UUID is only read after contains has confirmed the key exists on the target.
		if (target.getPersistentData().contains("SummonMasterUUID")
				&& target.getPersistentData().getUUID("SummonMasterUUID").equals(ownerId))
			return false;
		if (target instanceof net.minecraft.world.entity.TamableAnimal tame
				&& ownerId.equals(tame.getOwnerUUID()))
			return false;
		return super.canAttack(target);
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		if (target instanceof LivingEntity living) {
			// Missing SlimeEvo reads as 0. Level 0 knocks back at 7.5 and level 1 at 10. Level 2
			// adds Slowness III for 100 ticks. Level 3 and above also bursts slime particles and
			// gives Slowness V for 60 ticks to every attackable entity within 4 blocks of the
			// victim.
			int evo = this.getPersistentData().getInt("SlimeEvo");
			// doHurtTarget is only invoked by melee on the server, which is what makes this cast
			// hold.
			ServerLevel world = (ServerLevel) this.level();
			double kbPower = evo >= 1 ? 10.0D : 7.5D;
			net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(living.getX() - this.getX(), 0,
					living.getZ() - this.getZ()).normalize();
			living.setDeltaMovement(dir.x * kbPower, 0.4D, dir.z * kbPower);
			if (evo >= 2) {
				living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
			}
			if (evo >= 3) {
				net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.ITEM_SLIME,
						living.getX(), living.getY(), living.getZ(), 40, 1.5, 0.1, 1.5, 0.05D);
				net.minecraft.world.phys.AABB area = living.getBoundingBox().inflate(4.0D);
				java.util.List<LivingEntity> nearby = world.getEntitiesOfClass(LivingEntity.class, area,
						e -> e != this && this.canAttack(e));
				for (LivingEntity e : nearby) {
					e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 4));
				}
			}
			// The target is cleared after every hit, so aiStep chooses again on the next tick.
			this.setTarget(null);
			return true;
		}
		return false;
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (!this.level().isClientSide() && this.getPersistentData().contains("SummonMasterUUID")) {
			Player owner = this.level().getPlayerByUUID(this.getPersistentData().getUUID("SummonMasterUUID"));
			// The removal check runs only every 20 ticks, but the null and isAlive guard below
			// still protects the ticks in between.
			if (this.tickCount % 20 == 0 && (owner == null || !owner.isAlive() || owner.level() != this.level())) {
				this.discard();
				return;
			}
			if (owner != null && owner.isAlive()) {
				double dist = this.distanceTo(owner);
				if (dist > 10.0D)
					this.teleportTo(owner.getX(), owner.getY() + 0.1D, owner.getZ());
				// A target is dropped once it dies, moves more than 8 blocks away or becomes
				// unattackable, for example by turning into a summon of the same owner.
				if (this.getTarget() != null && (!this.getTarget().isAlive()
						|| this.distanceTo(this.getTarget()) > 8.0D || !this.canAttack(this.getTarget())))
					this.setTarget(null);
				if (this.getTarget() == null) {
					// The owner's last victim is preferred. If that victim exists but fails a
					// check, the owner's attacker is not tried, and the search goes straight to
					// mobs targeting the owner.
					LivingEntity priorityTarget = owner.getLastHurtMob() != null ? owner.getLastHurtMob() : owner.getLastHurtByMob();
					if (priorityTarget != null && priorityTarget.isAlive() && this.distanceTo(priorityTarget) <= 8.0D && this.canAttack(priorityTarget))
						this.setTarget(priorityTarget);
					else {
						// The search is centred on the owner rather than the slime, and it takes
						// the first match in list order, not the nearest one.
						java.util.List<Mob> hostiles = this.level().getEntitiesOfClass(Mob.class,
								owner.getBoundingBox().inflate(8.0D),
								m -> m.getTarget() == owner && m.isAlive() && this.canAttack(m));
						if (!hostiles.isEmpty())
							this.setTarget(hostiles.get(0));
					}
				}
				// Follow the owner when there is nothing to fight
				if (this.getTarget() == null && dist > 3.0D) {
					// When there is no target, the slime walks toward the owner until it is within
					// 3 blocks. Beyond 10 blocks, the teleport above has already moved it.
					this.getNavigation().moveTo(owner, 1.4D);
				}
				// Every fourth tick, each attackable mob within 2 blocks is shoved away
				// horizontally at 1.15 with a small hop. This keeps the slime from being crowded.
				if (this.tickCount % 4 == 0) {
					java.util.List<Mob> nearby = this.level().getEntitiesOfClass(Mob.class,
							this.getBoundingBox().inflate(2.0D));
					for (Mob mob : nearby) {
						if (mob.isAlive() && mob != this && this.canAttack(mob)) {
							net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(
									mob.getX() - this.getX(), 0, mob.getZ() - this.getZ()).normalize();
							mob.setDeltaMovement(dir.x * 1.15D, 0.22D, dir.z * 1.15D);
							((ServerLevel) this.level()).sendParticles(ParticleTypes.POOF, mob.getX(),
									mob.getY() + 1.0D, mob.getZ(), 12, 0.5D, 0.5D, 0.5D, 0.1D);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean hurt(DamageSource ds, float amount) {
		// Fire, fall and drowning damage are ignored, so teleporting onto the owner or landing in
		// water cannot kill the slime. All other damage types apply normally.
		if (ds.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE)
				|| ds.is(net.minecraft.world.damagesource.DamageTypes.FALL)
				|| ds.is(net.minecraft.world.damagesource.DamageTypes.DROWN))
			return false;
		return super.hurt(ds, amount);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// The low ATTACK_DAMAGE means the slime's hits matter mainly for their knockback and
		// slowness.
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 40D)
				.add(Attributes.MOVEMENT_SPEED, 0.25D)
				.add(Attributes.ATTACK_DAMAGE, 0.1D)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.STEP_HEIGHT, 1.5D);
	}
}
