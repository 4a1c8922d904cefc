/*
 * Defines a hostile boss mob that trades with players until they provoke it, then fights with
 * melee and four timed skills. Each server tick runs one path through `tick`: exploding clones
 * follow their own short routine; open trades freeze the mob; otherwise cooldowns and running
 * skills advance before a new skill may start. Nearly all combat state (hit count, anger, counter
 * timer, cooldowns, skill phases, clone data) lives in keys of the entity's persistent data, so it
 * is written with the entity when it is saved. Only the trading player and the freeze countdown
 * are held in plain fields.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.world.inventory.MephistoTradeMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

/**
 * Server-side logic is gated in `tick` and `hurt`; the client only runs the inherited behaviour
 * and the early return in `mobInteract`.
 */
public class MobMephistoEntity extends Monster {
	private static final int BASE_MAX_HEALTH = 100;
	private static final double BASE_ARMOR = 8.0;
	private static final double BASE_SPEED = 0.30;
	private static final double ANGRY_SPEED = 0.38;

	private static final double BASE_ATTACK_DAMAGE = 4.0;
	private static final double BRUTAL_ATTACK_DAMAGE = 4.0;

	/**
	 * Melee and shadow-bolt damage are drawn uniformly from these ranges by `randomRange`, not
	 * from the attack-damage attribute.
	 */
	private static final float MELEE_DAMAGE_MIN = 3.0f;
	private static final float MELEE_DAMAGE_MAX = 4.0f;
	private static final float SHADOW_SHOT_DAMAGE_MIN = 3.0f;
	private static final float SHADOW_SHOT_DAMAGE_MAX = 4.0f;

	private static final float FIRE_TRAIL_DAMAGE = 4.0f;
	private static final float CLONE_EXPLOSION_DAMAGE = 6.0f;

	/**
	 * Cooldowns are in ticks, so at 20 ticks per second these are 10 s, 15 s, 10 s and 5 s;
	 * `tickCooldowns` counts them down and `tryUseCombatSkills` resets them.
	 */
	private static final int SHADOW_SHOT_CD = 200;
	private static final int FIRE_SKILL_CD = 300;
	private static final int CLONE_SKILL_CD = 200;
	private static final int TELEPORT_CD = 100;

	/**
	 * Dust options take an RGB colour in 0..1 and a particle scale.
	 */
	private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(0.75f, 0.02f, 0.02f), 1.25f);
	private static final DustParticleOptions DARK_DUST = new DustParticleOptions(new Vector3f(0.04f, 0.0f, 0.0f), 1.15f);
	private static final DustParticleOptions FIRE_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.0f), 1.35f);
	/**
	 * Eight horizontal unit vectors for the fire ring; the diagonals are normalized so that at
	 * step n every flame sits n blocks from the mob, not n·√2.
	 */
	private static final Vec3[] FIRE_DIRECTIONS = {
			new Vec3(0, 0, 1),
			new Vec3(0, 0, -1),
			new Vec3(1, 0, 0),
			new Vec3(-1, 0, 0),
			new Vec3(1, 0, 1).normalize(),
			new Vec3(1, 0, -1).normalize(),
			new Vec3(-1, 0, 1).normalize(),
			new Vec3(-1, 0, -1).normalize()
	};
	/**
	 * Ticks the mob stays frozen after a trade ends; refreshed to 8 while the menu stays open, and
	 * counted down in `tickTradingLock`.
	 */
	private int traderFreezeTicks = 0;

	/**
	 * Player whose `MephistoTradeMenu` is open on this mob; it is not saved, so a reload drops the
	 * trade lock.
	 */
	private ServerPlayer tradingPlayer = null;

	/**
	 * The sword is forced into the main hand with zero drop chance, and persistence plus
	 * `removeWhenFarAway` keep the mob from despawning.
	 */
	public MobMephistoEntity(EntityType<MobMephistoEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setNoAi(false);
		this.setPersistenceRequired();
		this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LostSagaItemModItems.MEPHISTO_SWORD.get()));
		this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
	}

	/**
	 * Goals run by priority: floating, the casting freeze, melee, strolling, looking. Every goal
	 * but floating checks `isCastingLocked`, so casting stops them.
	 */
	@Override
	protected void registerGoals() {
		super.registerGoals();
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Claims the MOVE and JUMP flags while a cast runs, so lower goals that need those flags
		// cannot take over even if their own checks passed.
		this.goalSelector.addGoal(1, new MephistoFrozenGoal(this));
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25D, false) {
			@Override
			public boolean canUse() {
				return !MobMephistoEntity.this.isCastingLocked() && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return !MobMephistoEntity.this.isCastingLocked() && super.canContinueToUse();
			}

			// Reach check is squared distance < own width² + target width + 0.65; with two widths
			// of 0.6 that is 0.36 + 0.6 + 0.65 = 1.61, or about 1.27 blocks.
			@Override
			protected boolean canPerformAttack(LivingEntity target) {
				return this.isTimeToAttack()
						&& this.mob.distanceToSqr(target) < this.mob.getBbWidth() * this.mob.getBbWidth()
						+ target.getBbWidth() + 0.65D
						&& this.mob.getSensing().hasLineOfSight(target);
			}
		});
		// Wandering is off in angry mode, where `tick` drives the chase directly.
		this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D) {
			@Override
			public boolean canUse() {
				return !MobMephistoEntity.this.isAngryMode()
						&& !MobMephistoEntity.this.isCastingLocked()
						&& super.canUse();
			}
		});
		this.goalSelector.addGoal(4, new RandomLookAroundGoal(this) {
			@Override
			public boolean canUse() {
				return !MobMephistoEntity.this.isCastingLocked() && super.canUse();
			}
		});
	}

	/**
	 * Order matters: stats and fire are reset first, clones branch off before any trade or skill
	 * logic, and the trade lock returns before cooldowns tick, so cooldowns pause while trading.
	 */
	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide())
			return;
		if (!(this.level() instanceof ServerLevel world))
			return;

		// Re-applied every tick so a swapped weapon or a changed anger state takes effect at once.
		ensureWeaponAndStats();
		this.clearFire();
		// Clones skip everything below, including cooldowns and skill casts.
		if (isExplodingClone()) {
			tickExplodingClone(world);
			return;
		}
		// A true result means the mob is frozen for a trade this tick.
		if (tickTradingLock())
			return;
		// Cooldowns and running skills advance before a new skill can be chosen, so a skill
		// started below first acts on the next tick.
		tickCooldowns();
		tickTemporaryCounterMode();
		tickShadowShot(world);
		tickFireSkill(world);
		// Drops a dead or removed target so skills and chasing are not aimed at it.
		LivingEntity target = this.getTarget();
		if (target != null && (!target.isAlive() || target.isRemoved())) {
			this.setTarget(null);
			target = null;
		}
		// May swap in the stored last attacker, so the target is read again after it.
		maintainAngryTarget(world);
		target = this.getTarget();
		// In angry mode the chase is reissued every tick at 1.35 speed, except while casting.
		if (target instanceof Player player && isAngryMode()) {
			this.getLookControl().setLookAt(player, 30.0F, 30.0F);
			if (!isCastingLocked())
				this.getNavigation().moveTo(player, 1.35D);
		}
		// Only one new skill can start per tick, and never during a cast.
		if (target != null && target.isAlive() && !isCastingLocked()) {
			tryUseCombatSkills(world, target);
		}
	}

	/**
	 * Interaction opens the trade menu unless the mob is a clone, angry, or has the
	 * `KaitoMorphClone` flag.
	 */
	@Override
	public InteractionResult mobInteract(Player sourceentity, InteractionHand hand) {
		if (this.getPersistentData().getBoolean("KaitoMorphClone")) {
			return InteractionResult.FAIL;
		}
		// On the client this reports success before the clone and anger checks, which only the
		// server can make.
		if (this.level().isClientSide()) {
			return InteractionResult.sidedSuccess(true);
		}
		if (isExplodingClone()) {
			return InteractionResult.FAIL;
		}
		if (isAngryMode()) {
			return InteractionResult.FAIL;
		}
		// Starting a trade clears any counter-attack timer and target at once, so a provoked but
		// not angry mob calms down when talked to.
		if (sourceentity instanceof ServerPlayer serverPlayer) {
			tradingPlayer = serverPlayer;
			traderFreezeTicks = 8;
			this.getPersistentData().putInt("MephistoCounterTicks", 0);
			this.setTarget(null);
			this.setLastHurtByMob(null);
			this.getNavigation().stop();
			this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
			this.getLookControl().setLookAt(serverPlayer, 30.0F, 30.0F);
			// Both the menu constructor and the extra data written to the buffer get this entity,
			// so the menu is tied to this mob.
			serverPlayer.openMenu(new SimpleMenuProvider((containerId, inventory, player) -> new MephistoTradeMenu(containerId, inventory, this), Component.literal("Mephisto Trade")), buf -> MephistoTradeMenu.writeMenuData(buf, this));
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.sidedSuccess(false);
	}

	/**
	 * Damage is applied first; hit tracking runs only on the server and only if it took effect.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		boolean result = super.hurt(source, amount);
		if (this.level().isClientSide())
			return result;
		if (!result)
			return false;
		// Hits on a clone do not count toward the original's anger.
		if (isExplodingClone())
			return result;
		Entity attacker = source.getEntity();
		// Only a living player attacker counts; sources with no entity, such as the clone skill's
		// own self-damage, are ignored.
		if (attacker instanceof Player player && player.isAlive()) {
			onPlayerHitMe(player);
		}
		return result;
	}

	/**
	 * Replaces the inherited melee hit: `canHit` filters targets, damage is a random 3–4, and a
	 * small knockback is added.
	 */
	@Override
	public boolean doHurtTarget(Entity entity) {
		if (entity instanceof LivingEntity target) {
			if (!canHit(target))
				return false;
			this.swing(InteractionHand.MAIN_HAND, true);
			float damage = randomRange(MELEE_DAMAGE_MIN, MELEE_DAMAGE_MAX);
			boolean hit = target.hurt(this.damageSources().mobAttack(this), damage);
			if (hit) {
				Vec3 push = target.position().subtract(this.position()).multiply(1, 0, 1);
				// If the two positions overlap horizontally there is no direction to push, so
				// knockback is skipped.
				if (push.lengthSqr() > 0.001) {
					push = push.normalize();
					target.setDeltaMovement(target.getDeltaMovement().add(push.x * 0.18, 0.08, push.z * 0.18));
					target.hurtMarked = true;
				}
			}
			return hit;
		}
		return false;
	}

	/**
	 * Fire damage is blocked here, and `clearFire` in `tick` also puts out burning each tick.
	 */
	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		if (source != null && source.is(DamageTypeTags.IS_FIRE))
			return true;
		return super.isInvulnerableTo(source);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public Vec3 getPassengerRidingPosition(Entity entity) {
		return super.getPassengerRidingPosition(entity).add(0, -0.35F, 0);
	}

	/**
	 * The sound is looked up by name, and the built-in constant is used when the lookup gives
	 * null.
	 */
	@Override
	public SoundEvent getHurtSound(DamageSource ds) {
		SoundEvent s = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.hurt"));
		return s != null ? s : SoundEvents.GENERIC_HURT;
	}

	@Override
	public SoundEvent getDeathSound() {
		SoundEvent s = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("entity.generic.death"));
		return s != null ? s : SoundEvents.GENERIC_DEATH;
	}

	/**
	 * Returns true while the mob should stand still for a trade. Anger cancels any trade lock at
	 * once.
	 */
	private boolean tickTradingLock() {
		if (isAngryMode()) {
			tradingPlayer = null;
			traderFreezeTicks = 0;
			return false;
		}

		if (tradingPlayer != null) {
			// A trade holds only while the player lives, keeps this menu open and stays within 8
			// blocks (64 squared).
			boolean stillTrading = tradingPlayer.isAlive()
					&& tradingPlayer.containerMenu instanceof MephistoTradeMenu
					&& distanceToSqr(tradingPlayer) <= 64.0D;

			if (stillTrading) {
				// Keeps target, counter timer and movement cleared every tick of the trade, so
				// hits during it cannot start a chase.
				traderFreezeTicks = 8;

				this.getPersistentData().putInt("MephistoCounterTicks", 0);
				this.setTarget(null);
				this.setLastHurtByMob(null);
				this.getNavigation().stop();
				this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
				this.getLookControl().setLookAt(tradingPlayer, 30.0F, 30.0F);
				this.hurtMarked = true;

				return true;
			}

			// Trade ended: the remaining freeze ticks still hold the mob for up to 8 more ticks.
			tradingPlayer = null;
		}

		if (traderFreezeTicks > 0) {
			traderFreezeTicks--;
			this.getNavigation().stop();
			this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
			this.hurtMarked = true;
			return true;
		}

		return false;
	}

	/**
	 * In angry mode the mob re-locks onto its last player attacker by UUID every tick. If that
	 * player is dead or not loaded, the current target stays.
	 */
	private void maintainAngryTarget(ServerLevel world) {
		if (!isAngryMode())
			return;
		if (!this.getPersistentData().hasUUID("MephistoLastAttacker"))
			return;
		Entity e = world.getEntity(this.getPersistentData().getUUID("MephistoLastAttacker"));
		if (e instanceof Player player && player.isAlive()) {
			if (this.getTarget() != player)
				this.setTarget(player);
			this.setLastHurtByMob(player);
		}
	}

	/**
	 * Each player hit raises a stored hit count that nothing in this class lowers. Hits one and
	 * two start an 80-tick counter-attack; hit three sets the angry flag, which this class never
	 * clears.
	 */
	private void onPlayerHitMe(Player player) {
		int hits = this.getPersistentData().getInt("MephistoPlayerHits") + 1;
		this.getPersistentData().putInt("MephistoPlayerHits", hits);
		this.getPersistentData().putUUID("MephistoLastAttacker", player.getUUID());
		this.setTarget(player);
		this.setLastHurtByMob(player);
		// Example: hits at three separate times give counter timers of 80, then 80, then anger,
		// with the timer cleared since anger ignores it.
		if (hits >= 3) {
			this.getPersistentData().putBoolean("MephistoAngry", true);
			this.getPersistentData().putInt("MephistoCounterTicks", 0);
			this.level().playSound(null, this.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.8F, 0.75F);
			spawnRageParticles();
		} else {
			this.getPersistentData().putInt("MephistoCounterTicks", 80);
			this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.7F, 1.2F);
		}
	}

	private boolean isAngryMode() {
		return this.getPersistentData().getBoolean("MephistoAngry");
	}

	private boolean isExplodingClone() {
		return this.getPersistentData().getBoolean("MephistoExplodingClone");
	}

	/**
	 * True while a shadow-shot channel or fire wind-up is running; the fire trail phase after the
	 * wind-up does not lock.
	 */
	private boolean isCastingLocked() {
		return this.getPersistentData().getInt("MephistoShadowChannel") > 0
				|| this.getPersistentData().getInt("MephistoFireCastDelay") > 0;
	}

	/**
	 * Movement speed swaps between 0.30 and 0.38 with anger; the attribute may be missing, hence
	 * the null checks.
	 */
	private void ensureWeaponAndStats() {
		if (this.getMainHandItem().isEmpty() || this.getMainHandItem().getItem() != LostSagaItemModItems.MEPHISTO_SWORD.get()) {
			this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LostSagaItemModItems.MEPHISTO_SWORD.get()));
			this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		}

		AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null)
			speed.setBaseValue(isAngryMode() ? ANGRY_SPEED : BASE_SPEED);

		AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
		if (damage != null)
			damage.setBaseValue(isAngryMode() ? BRUTAL_ATTACK_DAMAGE : BASE_ATTACK_DAMAGE);
	}

	private void tickCooldowns() {
		tickDown("MephistoShadowShotCD");
		tickDown("MephistoFireSkillCD");
		tickDown("MephistoCloneSkillCD");
		tickDown("MephistoTeleportCD");
	}

	/**
	 * Decrements a stored counter but never below zero; a missing key reads as 0 and is left
	 * alone.
	 */
	private void tickDown(String key) {
		int value = this.getPersistentData().getInt(key);
		if (value > 0)
			this.getPersistentData().putInt(key, value - 1);
	}

	/**
	 * Counter mode expires only outside anger; when the timer reads 1 it is written as 0 and the
	 * mob drops its target and stops.
	 */
	private void tickTemporaryCounterMode() {
		if (isAngryMode())
			return;
		int ticks = this.getPersistentData().getInt("MephistoCounterTicks");
		if (ticks > 0) {
			this.getPersistentData().putInt("MephistoCounterTicks", ticks - 1);
			if (ticks == 1) {
				this.setTarget(null);
				this.setLastHurtByMob(null);
				this.getNavigation().stop();
			}
		}
	}

	/**
	 * Skills are tried in fixed priority, teleport then clone then fire then shadow shot, and the
	 * first one started ends the check for this tick. Each roll is per tick, so a 0.025 chance
	 * fires about once per 40 ticks on average.
	 */
	private void tryUseCombatSkills(ServerLevel world, LivingEntity target) {
		double dist = this.distanceToSqr(target);
		boolean brutal = isAngryMode();
		// Teleport is forced past about 8.9 blocks (80 squared) once off cooldown. The cooldown is
		// set even when no landing spot is found.
		if (this.getPersistentData().getInt("MephistoTeleportCD") <= 0 && (dist > 80.0D || this.getRandom().nextFloat() < (brutal ? 0.025F : 0.008F))) {
			teleportNearTarget(world, target);
			this.getPersistentData().putInt("MephistoTeleportCD", TELEPORT_CD);
			return;
		}
		// The clone costs 30% of max health, so it is only tried above that share; with 100 max
		// health it needs more than 30.
		if (this.getPersistentData().getInt("MephistoCloneSkillCD") <= 0 && this.getHealth() > this.getMaxHealth() * 0.30F && this.getRandom().nextFloat() < (brutal ? 0.025F : 0.008F)) {
			startCloneSkill(world, target);
			this.getPersistentData().putInt("MephistoCloneSkillCD", CLONE_SKILL_CD);
			return;
		}
		// Fire needs the target within 12 blocks (144 squared); shadow shot below needs 16 (256
		// squared).
		if (this.getPersistentData().getInt("MephistoFireSkillCD") <= 0 && dist <= 144.0D && this.getRandom().nextFloat() < (brutal ? 0.030F : 0.010F)) {
			startFireSkill(world);
			this.getPersistentData().putInt("MephistoFireSkillCD", FIRE_SKILL_CD);
			return;
		}
		if (this.getPersistentData().getInt("MephistoShadowShotCD") <= 0 && dist <= 256.0D && this.getRandom().nextFloat() < (brutal ? 0.035F : 0.012F)) {
			startShadowShot(world);
			this.getPersistentData().putInt("MephistoShadowShotCD", SHADOW_SHOT_CD);
		}
	}

	/**
	 * Starts a 60-tick channel holding three bolts; a timer of 0 makes the first bolt fire on the
	 * next tick.
	 */
	private void startShadowShot(ServerLevel world) {
		this.getPersistentData().putInt("MephistoShadowChannel", 60);
		this.getPersistentData().putInt("MephistoShadowShotsLeft", 3);
		this.getPersistentData().putInt("MephistoShadowShotTimer", 0);
		this.getNavigation().stop();
		world.playSound(null, this.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 0.8F, 0.65F);
	}

	/**
	 * Trace: a bolt fires at channel tick 0, the timer is set to 20 and counts down over 20 ticks,
	 * so bolts land at ticks 0, 21 and 42, inside the 60-tick channel.
	 */
	private void tickShadowShot(ServerLevel world) {
		int channel = this.getPersistentData().getInt("MephistoShadowChannel");
		if (channel <= 0)
			return;
		this.getPersistentData().putInt("MephistoShadowChannel", channel - 1);
		freezeSelf();
		int timer = this.getPersistentData().getInt("MephistoShadowShotTimer");
		if (timer > 0) {
			this.getPersistentData().putInt("MephistoShadowShotTimer", timer - 1);
			return;
		}
		int left = this.getPersistentData().getInt("MephistoShadowShotsLeft");
		if (left > 0) {
			this.swing(InteractionHand.OFF_HAND, true);
			shootShadowBolt(world);
			this.getPersistentData().putInt("MephistoShadowShotsLeft", left - 1);
			this.getPersistentData().putInt("MephistoShadowShotTimer", 20);
		}
	}

	/**
	 * Damage does not travel along the drawn line: every hittable entity in the target's box,
	 * grown by 0.7, is hurt, and the line is only particles.
	 */
	private void shootShadowBolt(ServerLevel world) {
		LivingEntity target = this.getTarget();
		if (target == null || !target.isAlive())
			return;
		Vec3 start = this.position().add(0, 1.4, 0);
		Vec3 end = target.position().add(0, target.getBbHeight() * 0.55, 0);
		Vec3 dir = end.subtract(start).normalize();
		world.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8F, 0.45F);
		// Eighteen points 0.75 apart draw a 13.5-block trail, whatever the real distance.
		for (int i = 1; i <= 18; i++) {
			Vec3 p = start.add(dir.scale(i * 0.75));
			world.sendParticles(RED_DUST, p.x, p.y, p.z, 3, 0.08, 0.08, 0.08, 0.0);
			world.sendParticles(DARK_DUST, p.x, p.y, p.z, 2, 0.06, 0.06, 0.06, 0.0);
		}
		AABB hitBox = target.getBoundingBox().inflate(0.7D);
		for (LivingEntity hit : world.getEntitiesOfClass(LivingEntity.class, hitBox)) {
			if (!canHit(hit))
				continue;
			hit.hurt(world.damageSources().mobAttack(this), randomRange(SHADOW_SHOT_DAMAGE_MIN, SHADOW_SHOT_DAMAGE_MAX));
			// Velocity is replaced, not added, so the bolt's knockback overrides the victim's
			// current motion.
			hit.setDeltaMovement(dir.x * 0.35, 0.18, dir.z * 0.35);
			hit.hurtMarked = true;
		}
	}

	/**
	 * A 20-tick wind-up in which the mob crouches, and slowness level 255 for 25 ticks keeps it in
	 * place.
	 */
	private void startFireSkill(ServerLevel world) {
		this.getPersistentData().putInt("MephistoFireCastDelay", 20);
		this.getPersistentData().putInt("MephistoFireStep", 0);
		this.setShiftKeyDown(true);
		this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 255, false, false));
		this.getNavigation().stop();
		world.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.1F, 0.8F);
	}

	/**
	 * Wind-up counts 20 down to 0; on the tick it reads 1 the trail starts at step 1.
	 */
	private void tickFireSkill(ServerLevel world) {
		int delay = this.getPersistentData().getInt("MephistoFireCastDelay");
		if (delay > 0) {
			this.getPersistentData().putInt("MephistoFireCastDelay", delay - 1);
			freezeSelf();
			this.setShiftKeyDown(true);
			if (delay == 1) {
				this.getPersistentData().putInt("MephistoFireStep", 1);
				this.getPersistentData().putInt("MephistoFireTrailDelay", 0);
				this.setShiftKeyDown(false);
			}
			return;
		}
		// Trail trace: step 1 lasts one tick because the trail delay starts at 0; steps 2 to 10
		// last four ticks each (delay 3, 2, 1, 0); after step 10 it ends, 37 ticks in all.
		int step = this.getPersistentData().getInt("MephistoFireStep");
		if (step <= 0)
			return;
		tickFireTrail(world, step);
		int trailDelay = this.getPersistentData().getInt("MephistoFireTrailDelay");
		if (trailDelay > 0) {
			this.getPersistentData().putInt("MephistoFireTrailDelay", trailDelay - 1);
		} else {
			this.getPersistentData().putInt("MephistoFireTrailDelay", 3);
			if (step >= 10) {
				this.getPersistentData().putInt("MephistoFireStep", 0);
			} else {
				this.getPersistentData().putInt("MephistoFireStep", step + 1);
			}
		}
	}

	/**
	 * Draws eight flame points `step` blocks out from the mob's current position, so the ring
	 * moves with the mob, and hurts what stands in a 1.6-wide, 2.5-tall box at each point.
	 */
	private void tickFireTrail(ServerLevel world, int step) {
		// Boxes of neighbouring directions can overlap; the UUID set limits each entity to one hit
		// per call. A new call next tick can hit it again.
		Set<UUID> damagedThisStep = new HashSet<>();
		for (Vec3 dir : FIRE_DIRECTIONS) {
			Vec3 pos = this.position().add(0, 0.15, 0).add(dir.scale(step));
			world.sendParticles(ParticleTypes.FLAME, pos.x, pos.y + 0.15, pos.z, 10, 0.35, 0.22, 0.35, 0.05);
			world.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, pos.x, pos.y + 0.35, pos.z, 2, 0.20, 0.15, 0.20, 0.01);
			world.sendParticles(FIRE_DUST, pos.x, pos.y + 0.1, pos.z, 4, 0.25, 0.10, 0.25, 0.0);
			world.sendParticles(DARK_DUST, pos.x, pos.y + 0.1, pos.z, 2, 0.18, 0.08, 0.18, 0.0);
			AABB hitBox = new AABB(pos.x - 0.8, pos.y - 0.5, pos.z - 0.8, pos.x + 0.8, pos.y + 2.0, pos.z + 0.8);
			List<LivingEntity> hits = world.getEntitiesOfClass(LivingEntity.class, hitBox);
			for (LivingEntity hit : hits) {
				if (!canHit(hit))
					continue;
				if (damagedThisStep.contains(hit.getUUID()))
					continue;
				damagedThisStep.add(hit.getUUID());
				hit.hurt(world.damageSources().mobAttack(this), FIRE_TRAIL_DAMAGE);
				Vec3 push = dir.normalize();
				// The push follows the flame's direction from the mob, not the line between mob
				// and victim.
				hit.setDeltaMovement(push.x * 0.5, 0.15, push.z * 0.5);
				hit.hurtMarked = true;
			}
		}
	}

	/**
	 * The original turns invisible for 40 ticks and pays 30% of max health (at least 1) as generic
	 * damage, then spawns a clone at its own spot and rotation.
	 */
	private void startCloneSkill(ServerLevel world, LivingEntity target) {
		this.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false));
		this.hurt(world.damageSources().generic(), Math.max(1.0F, this.getMaxHealth() * 0.30F));
		// If the entity type cannot create this class, the health cost is still paid but no clone
		// appears.
		Entity created = this.getType().create(world);
		if (!(created instanceof MobMephistoEntity clone))
			return;
		clone.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), this.getXRot());
		clone.getPersistentData().putBoolean("MephistoExplodingClone", true);
		clone.getPersistentData().putInt("MephistoCloneLife", 100);
		// The target is kept by UUID so the clone can find it again through the level each tick.
		clone.getPersistentData().putUUID("MephistoCloneTarget", target.getUUID());
		clone.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LostSagaItemModItems.MEPHISTO_SWORD.get()));
		clone.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		clone.setTarget(target);
		// A clone has at most 20 health, fewer if its max health is lower.
		clone.setHealth(Math.min(clone.getMaxHealth(), 20.0F));
		world.addFreshEntity(clone);
		world.sendParticles(DARK_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 40, 0.5, 0.5, 0.5, 0.02);
		world.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.70F);
	}

	/**
	 * A clone chases its stored target at 1.55 speed and explodes when its life runs out, the
	 * target is gone or dead, or it gets within 2.5 blocks (6.25 squared).
	 */
	private void tickExplodingClone(ServerLevel world) {
		int life = this.getPersistentData().getInt("MephistoCloneLife");
		// Life runs 100 down to 0 with one tick more to read 0, so a clone that never reaches its
		// target explodes on its 101st tick.
		if (life <= 0) {
			explodeClone(world);
			return;
		}
		this.getPersistentData().putInt("MephistoCloneLife", life - 1);
		LivingEntity target = getCloneTarget(world);
		if (target == null || !target.isAlive()) {
			explodeClone(world);
			return;
		}
		this.setTarget(target);
		this.getNavigation().moveTo(target, 1.55D);
		world.sendParticles(DARK_DUST, this.getX(), this.getY() + 0.8, this.getZ(), 2, 0.25, 0.25, 0.25, 0);
		world.sendParticles(RED_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 2, 0.20, 0.20, 0.20, 0);
		if (this.distanceToSqr(target) <= 2.5D * 2.5D) {
			explodeClone(world);
		}
	}

	/**
	 * Returns null when no target UUID is stored or the entity is not loaded as a living entity.
	 */
	private LivingEntity getCloneTarget(ServerLevel world) {
		if (!this.getPersistentData().hasUUID("MephistoCloneTarget"))
			return null;
		Entity e = world.getEntity(this.getPersistentData().getUUID("MephistoCloneTarget"));
		return e instanceof LivingEntity living ? living : null;
	}

	/**
	 * Hurts every hittable entity within 3 blocks of the clone's box and throws it outward and up.
	 * The original Mephisto counts as a different kind, so it can be caught too.
	 */
	private void explodeClone(ServerLevel world) {
		AABB box = this.getBoundingBox().inflate(3.0D);
		for (LivingEntity hit : world.getEntitiesOfClass(LivingEntity.class, box)) {
			if (!canHit(hit))
				continue;
			hit.hurt(world.damageSources().mobAttack(this), CLONE_EXPLOSION_DAMAGE);
			Vec3 push = hit.position().subtract(this.position()).multiply(1, 0, 1);
			// A victim at the clone's exact position gets a fixed +Z push, avoiding normalizing a
			// zero vector.
			if (push.lengthSqr() < 0.001)
				push = new Vec3(0, 0, 1);
			push = push.normalize();
			hit.setDeltaMovement(push.x * 0.9, 0.65, push.z * 0.9);
			hit.hurtMarked = true;
		}
		world.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.4, 0.4, 0.4, 0);
		world.sendParticles(RED_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 50, 0.8, 0.8, 0.8, 0.02);
		world.sendParticles(DARK_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 60, 0.9, 0.9, 0.9, 0.02);
		world.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 0.85F);
		// Removal follows the damage and effects, so the blast always plays once per clone.
		this.discard();
	}

	/**
	 * If no standing spot is found, the mob stays put and makes no effects.
	 */
	private void teleportNearTarget(ServerLevel world, LivingEntity target) {
		BlockPos safe = findSafeTeleportPos(world, target.blockPosition());
		if (safe == null)
			return;
		spawnTeleportParticles(world, this.position());
		this.teleportTo(safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5);
		this.getNavigation().stop();
		spawnTeleportParticles(world, this.position());
		world.playSound(null, safe, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.65F);
	}

	/**
	 * Tries 24 random columns within ±6 blocks sideways and ±3 up or down of the target's block,
	 * scanning each from 3 above to 3 below, so landing heights span −6 to +6. The first valid
	 * spot wins; null if all fail.
	 */
	private BlockPos findSafeTeleportPos(ServerLevel world, BlockPos center) {
		for (int i = 0; i < 24; i++) {
			int dx = this.getRandom().nextInt(13) - 6;
			int dz = this.getRandom().nextInt(13) - 6;
			int dy = this.getRandom().nextInt(7) - 3;
			BlockPos base = center.offset(dx, dy, dz);
			for (int y = 3; y >= -3; y--) {
				BlockPos pos = base.offset(0, y, 0);
				if (isSafeStandPos(world, pos))
					return pos;
			}
		}
		return null;
	}

	/**
	 * A spot counts when it is at least 2 above the build floor and 3 below the ceiling, the block
	 * below renders as solid, and the feet and head blocks are air.
	 */
	private boolean isSafeStandPos(ServerLevel world, BlockPos pos) {
		if (pos.getY() < world.getMinBuildHeight() + 2 || pos.getY() > world.getMaxBuildHeight() - 3)
			return false;
		BlockState below = world.getBlockState(pos.below());
		BlockState feet = world.getBlockState(pos);
		BlockState head = world.getBlockState(pos.above());
		return below.isSolidRender(world, pos.below()) && feet.isAir() && head.isAir();
	}

	/**
	 * Stops pathing and horizontal motion but keeps vertical speed, so the mob still falls.
	 * `hurtMarked` sends the new velocity to clients.
	 */
	private void freezeSelf() {
		this.getNavigation().stop();
		this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
		this.hurtMarked = true;
	}

	/**
	 * Null, dead or self targets are never hit. An original and a clone can hit each other, since
	 * only matching clone flags are blocked.
	 */
	private boolean canHit(LivingEntity entity) {
		if (entity == null || !entity.isAlive())
			return false;
		if (entity == this)
			return false;
		// Mephistos of the same kind (both clones or both originals) never hit each other
		if (entity instanceof MobMephistoEntity mephisto) {
			if (mephisto.getPersistentData().getBoolean("MephistoExplodingClone") == this.getPersistentData().getBoolean("MephistoExplodingClone"))
				return false;
		}
		return true;
	}

	/**
	 * Uniform value in [min, max); for 3 and 4, a random 0.5 gives 3.5. When max ≤ min it returns
	 * min.
	 */
	private static float randomRange(float min, float max) {
		if (max <= min)
			return min;
		return min + (float) Math.random() * (max - min);
	}

	/**
	 * Does nothing unless the level is a server level, since particles are sent from there.
	 */
	private void spawnRageParticles() {
		if (!(this.level() instanceof ServerLevel world))
			return;
		world.sendParticles(RED_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 45, 0.7, 0.7, 0.7, 0.03);
		world.sendParticles(DARK_DUST, this.getX(), this.getY() + 1.0, this.getZ(), 45, 0.7, 0.7, 0.7, 0.03);
	}

	private void spawnTeleportParticles(ServerLevel world, Vec3 pos) {
		world.sendParticles(ParticleTypes.POOF, pos.x, pos.y + 1.0, pos.z, 25, 0.45, 0.45, 0.45, 0.03);
		world.sendParticles(RED_DUST, pos.x, pos.y + 1.0, pos.z, 30, 0.55, 0.55, 0.55, 0.02);
		world.sendParticles(DARK_DUST, pos.x, pos.y + 1.0, pos.z, 30, 0.55, 0.55, 0.55, 0.02);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	/**
	 * Registers the default attributes; `ensureWeaponAndStats` later overwrites the speed and
	 * attack base values each tick.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MOVEMENT_SPEED, BASE_SPEED)
				.add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
				.add(Attributes.ARMOR, BASE_ARMOR)
				.add(Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.STEP_HEIGHT, 0.6D);
	}

	/**
	 * Goal that holds the mob in place for the whole cast by calling `freezeSelf` each tick.
	 */
	private static class MephistoFrozenGoal extends Goal {
		private final MobMephistoEntity mob;

		private MephistoFrozenGoal(MobMephistoEntity mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			return mob.isCastingLocked();
		}

		@Override
		public boolean canContinueToUse() {
			return mob.isCastingLocked();
		}

		@Override
		public void tick() {
			mob.freezeSelf();
		}
	}
}
