/*
 * A summoned mob that never makes normal melee attacks and instead alternates between a leap slam
 * and a short rush, keeping all skill state in its persistent data tags. Each server tick first
 * counts down an optional Life tag and discards the entity at zero. It then advances whichever
 * skill is active, or else counts down the skill cooldown, and once that reaches zero it scans for
 * the nearest non-ally and starts a skill. Both skills finish by rolling a new cooldown, and every
 * target scan filters through isAlly. Damage is dealt only as player-attack damage credited to an
 * owner player found in the level; without one, the skills still knock targets back but deal no
 * damage.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class AncientSummonEntity extends Monster {

	public final AnimationState animationState0 = new AnimationState();

	/**
	 * Cooldown is SKILL_COOLDOWN_MIN plus nextInt(SKILL_COOLDOWN_RANDOM + 1), so 35 to 60 ticks
	 * between skills.
	 */
	private static final int SKILL_COOLDOWN_MIN = 35;
	private static final int SKILL_COOLDOWN_RANDOM = 25;

	/**
	 * The leap counter starts at this value and counts up, and landing is only checked once the
	 * counter has passed it.
	 */
	private static final int LEAP_START_TICKS = 8;
	private static final int RUSH_TICKS = 50;

	/**
	 * Measured horizontally from the stored start position; the rush ends once the mob has moved
	 * this far.
	 */
	private static final double RUSH_MAX_DISTANCE = 6.0D;

	private static final double LEAP_SCAN_MIN = 1.0D;
	private static final double LEAP_SCAN_MAX = 6.0D;

	private static final double RUSH_SCAN_MIN = 1.0D;
	private static final double RUSH_SCAN_MAX = 10.0D;

	/**
	 * Held in memory only, not in the data tags, so each victim takes rush damage once per rush;
	 * it is cleared at the start and end of every rush.
	 */
	private final Set<UUID> rushHitEntities = new HashSet<>();

	public AncientSummonEntity(EntityType<AncientSummonEntity> type, Level world) {
		super(type, world);
		this.xpReward = 0;
		this.setNoAi(false);
		// Together with removeWhenFarAway returning false, this keeps the summon from despawning,
		// so Life is the only timed removal.
		this.setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		super.registerGoals();
		// This goal can set a target when the mob is hurt, but the skills pick their own targets
		// by scanning and overwrite it with setTarget.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
		this.goalSelector.addGoal(3, new FloatGoal(this));
	}

	@Override
	public boolean doHurtTarget(Entity entity) {
		// Normal attack is disabled; damage happens only through slam/push.
		return false;
	}

	@Override
	public void tick() {
		super.tick();

		if (!level().isClientSide()) {
			CompoundTag data = this.getPersistentData();

			// tickLife may discard the entity, so the isRemoved check stops skills from running on
			// a removed mob.
			tickLife(data);
			if (this.isRemoved())
				return;

			// Only one branch runs per tick: an active leap wins over a rush, and the cooldown
			// does not count down while a skill is running.
			if (data.getInt("AncientLeapTicks") > 0) {
				tickLeapSkill(data);
				return;
			}

			if (data.getInt("AncientRushTicks") > 0) {
				tickRushSkill(data);
				return;
			}

			// A missing tag reads as 0, so a freshly spawned summon can start a skill on its first
			// server tick.
			int cd = data.getInt("AncientSkillCD");
			if (cd > 0) {
				data.putInt("AncientSkillCD", cd - 1);
				return;
			}

			LivingEntity leapTarget = findNearestTarget(LEAP_SCAN_MIN, LEAP_SCAN_MAX);
			LivingEntity rushTarget = findNearestTarget(RUSH_SCAN_MIN, RUSH_SCAN_MAX);

			if (leapTarget == null && rushTarget == null)
				return;

			// Any leap candidate (1 to 6 blocks) is also inside the rush range (1 to 10 blocks),
			// so when a leap target exists the pick is a coin flip; targets only 6 to 10 blocks
			// away always get a rush.
			if (leapTarget != null && (rushTarget == null || random.nextBoolean())) {
				this.setTarget(leapTarget);
				startLeapSkill(leapTarget);
			} else if (rushTarget != null) {
				this.setTarget(rushTarget);
				startRushSkill(rushTarget);
			}
		}
	}

	/**
	 * OwnerUUID is tried before SummonMasterUUID, and a UUID only counts if it resolves to a
	 * Player loaded in this level.
	 */
	private Player getOwnerPlayer() {
		if (!(level() instanceof ServerLevel world))
			return null;

		CompoundTag data = this.getPersistentData();

		if (data.hasUUID("OwnerUUID")) {
			Entity e = world.getEntity(data.getUUID("OwnerUUID"));
			if (e instanceof Player player)
				return player;
		}

		if (data.hasUUID("SummonMasterUUID")) {
			Entity e = world.getEntity(data.getUUID("SummonMasterUUID"));
			if (e instanceof Player player)
				return player;
		}

		return null;
	}

	private float getSlamDamage() {
		float value = this.getPersistentData().getFloat("AncientSlamDmg");
		// A missing or non-positive tag falls back to 10 damage; getPushDamage below uses the same
		// rule.
		return value > 0.0F ? value : 10.0F;
	}

	private float getPushDamage() {
		float value = this.getPersistentData().getFloat("AncientPushDmg");
		return value > 0.0F ? value : 10.0F;
	}

	private void damageByOwner(ServerLevel world, LivingEntity victim, float damage) {
		Player owner = getOwnerPlayer();

		// Keep summon power tied to the owner only.
		// Do not use the Golem as a fallback attacker for normal mob/player damage.
		if (owner == null)
			return;

		// Clearing the hurt cooldown lets slam and rush hits land even if the victim was damaged
		// moments earlier.
		victim.invulnerableTime = 0;
		victim.hurt(world.damageSources().playerAttack(owner), damage);
	}

	/**
	 * Without a Life tag the summon lives indefinitely. For example, Life = 3 is stored as 2, then
	 * 1, then 0, and the fourth tick removes it with a poof and a sound.
	 */
	private void tickLife(CompoundTag data) {
		if (!data.contains("Life"))
			return;

		int life = data.getInt("Life");

		if (life <= 0) {
			if (level() instanceof ServerLevel world) {
				net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.POOF, this.getX(), this.getY() + 1.0, this.getZ(), 20, 1.0, 1.0, 1.0, 0.05);
				world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.IRON_GOLEM_DEATH, SoundSource.HOSTILE, 0.8F, 1.2F);
			}
			this.discard();
		} else {
			data.putInt("Life", life - 1);
		}
	}

	/**
	 * Distances are compared squared against the squared bounds, so with min 1 anything within one
	 * block is skipped. The box inflated by maxRange is only a coarse prefilter, and on ties the
	 * first entity found is kept.
	 */
	private LivingEntity findNearestTarget(double minRange, double maxRange) {
		if (!(level() instanceof ServerLevel world))
			return null;

		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		double minSqr = minRange * minRange;
		double maxSqr = maxRange * maxRange;

		for (LivingEntity candidate : world.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(maxRange))) {
			if (!candidate.isAlive())
				continue;
			if (isAlly(candidate))
				continue;

			double dist = this.distanceToSqr(candidate);
			if (dist < minSqr || dist > maxSqr)
				continue;
			if (dist < bestDist) {
				bestDist = dist;
				best = candidate;
			}
		}

		return best;
	}

	private void startLeapSkill(LivingEntity target) {
		CompoundTag data = this.getPersistentData();

		// Storing the target UUID lets getSkillTarget find the same entity again later.
		data.putInt("AncientLeapTicks", LEAP_START_TICKS);
		data.putUUID("AncientSkillTargetUUID", target.getUUID());

		Vec3 dir = horizontalTo(target);
		// Big golems leap slower and lower (0.95 horizontal, 0.72 up) than others (1.25, 0.85).
		double speed = "big".equals(data.getString("GolemType")) ? 0.95D : 1.25D;
		double yPower = "big".equals(data.getString("GolemType")) ? 0.72D : 0.85D;

		this.setDeltaMovement(dir.x * speed, yPower, dir.z * speed);
		// hurtMarked makes the new velocity get sent to clients, and stopping navigation keeps
		// pathing from steering against the jump.
		this.hurtMarked = true;
		this.getNavigation().stop();

		faceDirection(dir);

		if (level() instanceof ServerLevel world) {
			world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.IRON_GOLEM_STEP, SoundSource.HOSTILE, 1.4F, 0.75F);
		}
	}

	private void tickLeapSkill(CompoundTag data) {
		int tick = data.getInt("AncientLeapTicks");
		data.putInt("AncientLeapTicks", tick + 1);

		// The check uses the counter value from before the increment, so the launch tick (value 8)
		// never slams even though the mob still touches the ground; from the next tick on,
		// touching ground or hitting a ceiling triggers the slam.
		if ((this.onGround() || this.verticalCollision) && tick > LEAP_START_TICKS) {
			executeLeapSlam();
			data.remove("AncientLeapTicks");
			data.remove("AncientSkillTargetUUID");
			setNextSkillCooldown();
		}

		// If the counter passes 80, about 72 ticks after launch, the leap is abandoned without a
		// slam.
		if (tick > 80) {
			data.remove("AncientLeapTicks");
			data.remove("AncientSkillTargetUUID");
			setNextSkillCooldown();
		}
	}

	private void executeLeapSlam() {
		if (!(level() instanceof ServerLevel world))
			return;

		// Big golems use a 4.5-block radius with push 1.35, others 3.25 with push 1.05; the box
		// extends 1.5 blocks vertically.
		double radius = "big".equals(this.getPersistentData().getString("GolemType")) ? 4.5D : 3.25D;
		double push = "big".equals(this.getPersistentData().getString("GolemType")) ? 1.35D : 1.05D;
		float slamDmg = getSlamDamage();

		net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.25D, this.getZ(), 2, 0.35D, 0.10D, 0.35D, 0.02D);
		net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.POOF, this.getX(), this.getY() + 0.25D, this.getZ(), 55, 1.0D, 0.18D, 1.0D, 0.12D);
		net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, this.getX(), this.getY() + 0.15D, this.getZ(), 65, 1.2D, 0.12D, 1.2D, 0.10D);
		net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.CAMPFIRE_COSY_SMOKE, this.getX(), this.getY() + 0.30D, this.getZ(), 24, 1.1D, 0.20D, 1.1D, 0.03D);

		world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.05F, 1.25F);
		world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.80F, 0.75F);

		AABB area = this.getBoundingBox().inflate(radius, 1.5D, radius);
		List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e));

		for (LivingEntity victim : targets) {
			damageByOwner(world, victim, slamDmg);

			Vec3 dir = victim.position().subtract(this.position()).multiply(1, 0, 1);
			// A victim standing at the same horizontal spot gets a random direction, because
			// normalizing a near-zero vector is meaningless.
			if (dir.lengthSqr() < 0.001D)
				dir = new Vec3(random.nextDouble() - 0.5D, 0.0D, random.nextDouble() - 0.5D);

			dir = dir.normalize();
			double dist = Math.max(0.35D, victim.distanceTo(this));
			// Knockback falls off with distance but never below 0.45. With radius 3.25, a victim 1
			// block away gets 1 - 1/4.25 ≈ 0.76, while one 3 blocks away would get 0.29 and is
			// raised to 0.45.
			double scale = Math.max(0.45D, 1.0D - dist / (radius + 1.0D));

			// The slam adds to the victim's current velocity, and resetting fallDistance clears
			// any fall already built up at the moment of launch.
			victim.setDeltaMovement(victim.getDeltaMovement().add(dir.x * push * scale, 0.55D, dir.z * push * scale));
			victim.fallDistance = 0.0F;
			victim.hurtMarked = true;
		}
	}

	private void startRushSkill(LivingEntity target) {
		CompoundTag data = this.getPersistentData();

		rushHitEntities.clear();
		data.putInt("AncientRushTicks", RUSH_TICKS);
		data.putUUID("AncientSkillTargetUUID", target.getUUID());
		// The start position is kept so that tickRushSkill can cap the rush at RUSH_MAX_DISTANCE.
		data.putDouble("AncientRushStartX", this.getX());
		data.putDouble("AncientRushStartY", this.getY());
		data.putDouble("AncientRushStartZ", this.getZ());

		Vec3 dir = horizontalTo(target);
		faceDirection(dir);
		this.getNavigation().moveTo(target, "big".equals(data.getString("GolemType")) ? 1.25D : 1.45D);

		if (level() instanceof ServerLevel world) {
			world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.IRON_GOLEM_STEP, SoundSource.HOSTILE, 1.20F, 1.05F);
			net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.POOF, this.getX(), this.getY() + 0.15D, this.getZ(), 18, 0.45D, 0.10D, 0.45D, 0.04D);
		}
	}

	private void tickRushSkill(CompoundTag data) {
		int timer = data.getInt("AncientRushTicks");
		// The value read before the decrement is compared below, so a rush that starts at 50 runs
		// at most 50 ticks (values 50 down to 1).
		data.putInt("AncientRushTicks", timer - 1);

		// If no valid target can be resolved at all, the rush ends at once and still sets the
		// cooldown.
		LivingEntity target = getSkillTarget();
		if (target == null) {
			endRushSkill(data);
			return;
		}

		Vec3 dir = horizontalTo(target);
		faceDirection(dir);

		double speed = "big".equals(data.getString("GolemType")) ? 0.48D : 0.62D;
		// Horizontal speed is overwritten every tick while vertical speed is kept, so gravity and
		// step-ups still work during the rush.
		this.setDeltaMovement(dir.x * speed, this.getDeltaMovement().y, dir.z * speed);
		this.getNavigation().moveTo(target, "big".equals(data.getString("GolemType")) ? 1.35D : 1.65D);
		this.hurtMarked = true;

		if (level() instanceof ServerLevel world) {
			// Cloud and step effects fire only on every fourth tick of the entity's tickCount.
			if (this.tickCount % 4 == 0) {
				net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.CLOUD, this.getX(), this.getY() + 0.15D, this.getZ(), 4, 0.35D, 0.06D, 0.35D, 0.03D);
				world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.IRON_GOLEM_STEP, SoundSource.HOSTILE, 0.55F, 1.15F);
			}

			float pushDmg = getPushDamage();
			// The box reaches 1.45 blocks sideways and 0.75 vertically around the mob, stretched
			// one more block ahead in the rush direction.
			AABB pushBox = this.getBoundingBox().inflate(1.45D, 0.75D, 1.45D).expandTowards(dir.scale(1.0D));
			for (LivingEntity victim : world.getEntitiesOfClass(LivingEntity.class, pushBox, e -> e.isAlive() && !isAlly(e))) {
				// Damage is applied once per victim per rush, but the push below is applied on
				// every tick the victim stays in the box.
				if (!rushHitEntities.contains(victim.getUUID())) {
					damageByOwner(world, victim, pushDmg);
					rushHitEntities.add(victim.getUUID());
				}

				Vec3 pushDir = victim.position().subtract(this.position()).multiply(1, 0, 1);
				if (pushDir.lengthSqr() < 0.001D)
					pushDir = dir;
				pushDir = pushDir.normalize();

				double pushPower = "big".equals(data.getString("GolemType")) ? 1.15D : 0.90D;
				// Unlike the slam, the rush replaces the victim's velocity instead of adding to
				// it.
				victim.setDeltaMovement(pushDir.x * pushPower, 0.35D, pushDir.z * pushPower);
				victim.fallDistance = 0.0F;
				victim.hurtMarked = true;
				net.mcreator.lostsagaitem.LostSagaParticleHelper.force(world, ParticleTypes.POOF, victim.getX(), victim.getY() + 0.7D, victim.getZ(), 6, 0.25D, 0.25D, 0.25D, 0.04D);
			}
		}

		Vec3 rushStart = new Vec3(
				data.getDouble("AncientRushStartX"),
				data.getDouble("AncientRushStartY"),
				data.getDouble("AncientRushStartZ")
		);
		double rushedDistance = this.position().multiply(1, 0, 1).distanceTo(rushStart.multiply(1, 0, 1));
		if (rushedDistance >= RUSH_MAX_DISTANCE || timer <= 1) {
			endRushSkill(data);
		}
	}

	/**
	 * Clears every rush tag and the hit set, then stops horizontal motion while keeping vertical
	 * speed.
	 */
	private void endRushSkill(CompoundTag data) {
		rushHitEntities.clear();
		data.remove("AncientRushTicks");
		data.remove("AncientSkillTargetUUID");
		data.remove("AncientRushStartX");
		data.remove("AncientRushStartY");
		data.remove("AncientRushStartZ");
		this.getNavigation().stop();
		this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
		this.hurtMarked = true;
		setNextSkillCooldown();
	}

	/**
	 * Resolution order: the stored skill target, then an AncientTargetUUID tag, then the mob's
	 * current target, then a fresh rush-range scan. Each candidate must be alive and not an ally,
	 * so a rush can switch to another enemy partway through.
	 */
	private LivingEntity getSkillTarget() {
		if (!(level() instanceof ServerLevel world))
			return null;

		CompoundTag data = this.getPersistentData();

		if (data.hasUUID("AncientSkillTargetUUID")) {
			Entity raw = world.getEntity(data.getUUID("AncientSkillTargetUUID"));
			if (raw instanceof LivingEntity living && living.isAlive() && !isAlly(living))
				return living;
		}

		if (data.hasUUID("AncientTargetUUID")) {
			Entity raw = world.getEntity(data.getUUID("AncientTargetUUID"));
			if (raw instanceof LivingEntity living && living.isAlive() && !isAlly(living))
				return living;
		}

		LivingEntity target = this.getTarget();
		if (target != null && target.isAlive() && !isAlly(target))
			return target;

		return findNearestTarget(RUSH_SCAN_MIN, RUSH_SCAN_MAX);
	}

	private Vec3 horizontalTo(LivingEntity target) {
		Vec3 dir = target.position().subtract(this.position()).multiply(1, 0, 1);
		// Falls back to the look direction, then to +Z, so callers always get a unit horizontal
		// vector.
		if (dir.lengthSqr() < 0.001D)
			dir = this.getLookAngle().multiply(1, 0, 1);
		if (dir.lengthSqr() < 0.001D)
			dir = new Vec3(0, 0, 1);
		return dir.normalize();
	}

	private void faceDirection(Vec3 dir) {
		// atan2 gives radians, which are turned into degrees and shifted by 90 to match Minecraft
		// yaw; for a direction of (0, 0, 1), atan2 gives 90 degrees, so the yaw is 0.
		float yaw = (float) (Math.atan2(dir.z, dir.x) * 57.29577951308232D) - 90.0F;
		this.setYRot(yaw);
		this.yBodyRot = yaw;
		this.setYHeadRot(yaw);
		this.setYHeadRot(yaw);
	}

	private void setNextSkillCooldown() {
		CompoundTag data = this.getPersistentData();
		data.putInt("AncientSkillCD", SKILL_COOLDOWN_MIN + random.nextInt(SKILL_COOLDOWN_RANDOM + 1));
	}

	/**
	 * Null, self, armor stands, display entities and every AncientSummonEntity always count as
	 * allies. The owner-based checks are keyed only to OwnerUUID, so a summon that has only
	 * SummonMasterUUID skips them.
	 */
	private boolean isAlly(Entity e) {
		if (e == null)
			return true;
		if (e == this)
			return true;
		if (e instanceof ArmorStand || e instanceof Display)
			return true;
		if (e instanceof AncientSummonEntity)
			return true;

		CompoundTag self = this.getPersistentData();
		UUID ownerId = self.hasUUID("OwnerUUID") ? self.getUUID("OwnerUUID") : null;
		Player owner = getOwnerPlayer();

		if (ownerId != null) {
			if (e.getUUID().equals(ownerId))
				return true;

			// Another player is an ally only if the owner is loaded and allied to them; otherwise
			// this returns false at once, before the AncientSummonGolem flag is checked.
			if (e instanceof Player p)
				return owner != null && owner.isAlliedTo(p);

			CompoundTag ed = e.getPersistentData();
			if (ed.hasUUID("OwnerUUID") && ed.getUUID("OwnerUUID").equals(ownerId))
				return true;
			if (ed.hasUUID("SummonMasterUUID") && ed.getUUID("SummonMasterUUID").equals(ownerId))
				return true;
			if (ed.hasUUID("DevKOwnerUUID") && ed.getUUID("DevKOwnerUUID").equals(ownerId))
				return true;

			if (e instanceof TamableAnimal tame && owner != null && tame.isOwnedBy(owner))
				return true;
		}

		String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
		if (id.contains("summon") && !id.contains("boss")) {
			CompoundTag ed = e.getPersistentData();
			if (ownerId != null) {
				if (ed.hasUUID("OwnerUUID") && ed.getUUID("OwnerUUID").equals(ownerId))
					return true;
				if (ed.hasUUID("SummonMasterUUID") && ed.getUUID("SummonMasterUUID").equals(ownerId))
					return true;
			}
		}

		CompoundTag ed = e.getPersistentData();
		// A missing flag reads as false, so any entity not matched above counts as an enemy.
		return ed.getBoolean("AncientSummonGolem");
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public SoundEvent getHurtSound(DamageSource ds) {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.iron_golem.hurt"));
	}

	public SoundEvent getDeathSound() {
		return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.iron_golem.death"));
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.createMobAttributes();
		builder = builder.add(Attributes.MOVEMENT_SPEED, 0.3);

		// Ten health and zero attack damage fit a mob that deals damage only through its skills;
		// 0.60 knockback resistance reduces knockback it receives.
		builder = builder.add(Attributes.MAX_HEALTH, 10);
		builder = builder.add(Attributes.ARMOR, 0);
		builder = builder.add(Attributes.ATTACK_DAMAGE, 0);
		builder = builder.add(Attributes.FOLLOW_RANGE, 24);
		builder = builder.add(Attributes.STEP_HEIGHT, 1);
		builder = builder.add(Attributes.SCALE, 1);
		builder = builder.add(Attributes.KNOCKBACK_RESISTANCE, 0.60);

		return builder;
	}
}
