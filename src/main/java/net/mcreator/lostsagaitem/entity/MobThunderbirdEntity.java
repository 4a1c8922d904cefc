/*
 * A boss mob whose server-side tick runs a state machine keyed on actionID, with actionTimer
 * counting down the current action and per-ability cooldown counters dropping by one each tick.
 * The health fraction decides which actions can start. Above 0.7 the boss chases or fires the
 * action-4 beam and periodically summons THUNDERBIRD_SUMMON_BOSS entities. At or below 0.7 it
 * picks ranged lightning, a lightning arena or a summoning action by distance; at or below 0.3 it
 * adds telegraphed lightning circles, and at or below 0.1 it enters action 7 to hide and heal.
 * hurt and doHurtTarget add a blink and a combo effect on every third successful hit, and all
 * lightning damage is dealt by spawnLightningClean rather than by the bolt itself.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class MobThunderbirdEntity extends Monster {

	/**
	 * Shown to players as they start or stop tracking this entity; tick sets its progress to the
	 * current health fraction.
	 */
	private final ServerBossEvent bossInfo = new ServerBossEvent(
	Component.literal("⚡ ")
	.append(Component.literal("THUNDERBIRD").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
	.append(" ⚡"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);

	/**
	 * actionID 0 means idle and ready to choose; the switch in tick handles 1, 2, 3, 4, 6, 7, 9
	 * and 10. A new boss starts in action 10, a descent lasting at most 100 ticks.
	 */
	public int attackCombo = 0, hitReceivedCount = 0, actionID = 10, actionTimer = 100, phase4Cooldown = 0, phase5Cooldown = 0;
	/**
	 * Cooldowns in ticks; each is decremented while positive, and zero means the ability may start
	 * again.
	 */
	public int zeusCD = 0, duckRainCD = 0, groundDuckCD = 0, thunder8WayCD = 0, snipeCD = 0, blinkCD = 0;
	/**
	 * duckSummonTimer counts up to 100 while health is above 70%; passiveCircleTimer counts down
	 * through an 80-tick circle cycle below 30%.
	 */
	public int duckSummonTimer = 0, passiveCircleTimer = 0;

	/**
	 * Ground points of the pending telegraphed circles; filled when passiveCircleTimer resets and
	 * cleared when they strike.
	 */
	private List<Vec3> warningSpots = new ArrayList<>();
	/**
	 * Center of the action-2 arena, captured on its first tick and reset to null when action 2
	 * ends or action 7 starts.
	 */
	private Vec3 lockedPos = null;
	private final Random random = new Random();

	public MobThunderbirdEntity(EntityType<? extends Monster> type, Level world) {
		super(type, world);
		// Together with removeWhenFarAway returning false, this keeps the boss from being
		// despawned.
		this.setPersistenceRequired();
	}

	public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

	/**
	 * Refuses every mount so the boss cannot be carried or parked in a vehicle.
	 */
	@Override 
	public boolean startRiding(Entity vehicle, boolean force) { return false; }

	@Override 
	public boolean startRiding(Entity vehicle) { return false; }

	/**
	 * Both overloads refuse leads.
	 */
	public boolean canBeLeashed(Player player) { return false; }

	public boolean canBeLeashed() { return false; }

	/**
	 * Runs every tick as a backstop for a ride or leash set by a path that skips startRiding or
	 * canBeLeashed. It only acts on the server.
	 */
	private void purgeBossVehicleAndLead() {
		if (this.level().isClientSide()) return;
		if (this.isPassenger()) {
			this.stopRiding();
			// Keeps at least 0.35 upward speed so the boss hops clear of the vehicle it just left.
			this.setDeltaMovement(this.getDeltaMovement().x, Math.max(this.getDeltaMovement().y, 0.35), this.getDeltaMovement().z);
			// Flags the motion change so the new velocity is sent to clients.
			this.hurtMarked = true;
		}
		if (this.isLeashed()) {
			this.dropLeash(true, false); 
			this.hurtMarked = true;
		}
	}

	@Override 
	public void startSeenByPlayer(ServerPlayer player) { 
		super.startSeenByPlayer(player); 
		bossInfo.addPlayer(player); 
	}

	@Override 
	public void stopSeenByPlayer(ServerPlayer player) { 
		super.stopSeenByPlayer(player); 
		bossInfo.removePlayer(player); 
	}

	/**
	 * Max health 200 is the base for every hpPct threshold in tick. ATTACK_DAMAGE is not read by
	 * doHurtTarget, which rolls its own damage of 2 to 4.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
		.add(Attributes.MOVEMENT_SPEED, 0.45)
		.add(Attributes.MAX_HEALTH, 200.0)
		.add(Attributes.ARMOR, 5.0)
		.add(Attributes.ARMOR_TOUGHNESS, 2.0)
		.add(Attributes.ATTACK_DAMAGE, 3.0)
		.add(Attributes.FOLLOW_RANGE, 64.0)
		.add(Attributes.KNOCKBACK_RESISTANCE, 0.2);
	}

	@Override
	protected void registerGoals() {
		// MeleeAttackGoal does the chasing and calls doHurtTarget. Targets come from the nearest
		// player first, then from whoever last hurt the boss.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.5, false));
		this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
		this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
	}

	/**
	 * Steps down one block at a time while the block below is air, stopping at the build floor. It
	 * returns the Y of the lowest air block, which is the top of the ground. Example: a start of
	 * 70.4 over solid ground whose top block is at 63 yields 64. A start inside a solid block
	 * returns that block's Y, since the loop never searches upward.
	 */
	private double getGroundY(ServerLevel world, double x, double startY, double z) {
		BlockPos pos = BlockPos.containing(x, startY, z);
		while (pos.getY() > world.getMinBuildHeight() && world.isEmptyBlock(pos.below())) {
			pos = pos.below();
		}
		return pos.getY();
	}

	/**
	 * Uniform float in [min, max); used for lightning and melee damage.
	 */
	private float randomRange(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	@Override
	public void tick() {
		super.tick();
		// Called before the client check; the method returns early on the client itself.
		purgeBossVehicleAndLead();

		if (this.level().isClientSide()) return;
		ServerLevel world = (ServerLevel) this.level();
		float hpPct = this.getHealth() / this.getMaxHealth();
		bossInfo.setProgress(hpPct);
		LivingEntity target = this.getTarget();

		if (zeusCD > 0) zeusCD--;
		if (duckRainCD > 0) duckRainCD--;
		if (groundDuckCD > 0) groundDuckCD--;
		if (thunder8WayCD > 0) thunder8WayCD--;
		if (snipeCD > 0) snipeCD--;
		if (phase4Cooldown > 0) phase4Cooldown--;
		if (phase5Cooldown > 0) phase5Cooldown--;
		if (blinkCD > 0) blinkCD--;

		// With 100 ticks per summon, one entity appears 4 blocks above the boss every 5 seconds.
		// The counter keeps its value once health drops.
		if (hpPct > 0.7F) {
			duckSummonTimer++;
			if (duckSummonTimer >= 100) { 
				spawnDucks(world, this.position().add(0, 4, 0), 1); 
				duckSummonTimer = 0; 
			}
		}

		// This runs before the switch, so the tick that enters action 7 also runs its first step:
		// actionTimer 600 is divisible by 20, giving an immediate heal and summon. Actions 6, 7
		// and 10 are excluded so the phase cannot restart itself.
		if (hpPct <= 0.1F && phase5Cooldown <= 0 && actionID != 7 && actionID != 6 && actionID != 10) {
			actionID = 7; 
			actionTimer = 600; 
			phase5Cooldown = 600;

			// Moves 15 blocks further from the target along the target-to-boss line. If both share
			// a position, normalize gives a zero vector and the boss stays put.
			Vec3 away = (target != null) ? this.position().add(this.position().subtract(target.position()).normalize().scale(15)) : this.position().add(15, 0, 15);
			this.teleportTo(away.x, getGroundY(world, away.x, this.getY(), away.z), away.z);

			this.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 600, 0, false, false));
			// Blindness goes to every player in the level, not only those near the boss.
			for (Player p : world.players()) {
				p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 600, 0));
			}
			this.setTarget(null); 
			world.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1F, 0.5F);
			lockedPos = null;
			this.setPose(Pose.STANDING);
		}

		// The first qualifying tick takes the timer from 0 to -1 and starts a cycle. The reset
		// tick (80) through tick 31 draw 24-point warning rings of radius 1.5, giving 50 ticks of
		// warning. At 30 each of the 2 to 4 spots, within 7.5 blocks on each axis, takes a 2 to 6
		// damage strike. This also runs during actions 1 to 4 and 9.
		if (hpPct <= 0.3F && actionID != 7 && actionID != 6 && actionID != 10) {
			passiveCircleTimer--;
			if (passiveCircleTimer <= 0) {
				passiveCircleTimer = 80; 
				warningSpots.clear();
				int circleCount = 2 + random.nextInt(3); 
				for (int i = 0; i < circleCount; i++) {
					double rx = this.getX() + (random.nextDouble() - 0.5) * 15;
					double rz = this.getZ() + (random.nextDouble() - 0.5) * 15;
					warningSpots.add(new Vec3(rx, getGroundY(world, rx, this.getY(), rz), rz));
				}
			}
			if (passiveCircleTimer > 30 && !warningSpots.isEmpty()) {
				for (Vec3 spot : warningSpots) {
					for(int i=0; i<360; i+=15) { 
						double rad = Math.toRadians(i);
						world.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.5f, 0.0f), 1.0f), spot.x+Math.cos(rad)*1.5, spot.y+0.2, spot.z+Math.sin(rad)*1.5, 1, 0,0,0, 0);
					}
					world.sendParticles(ParticleTypes.ENCHANT, spot.x, spot.y + 6.0, spot.z, 2, 0.2, 2.0, 0.2, 0.1);
				}
			}
			if (passiveCircleTimer == 30 && !warningSpots.isEmpty()) {
				for (Vec3 spot : warningSpots) spawnLightningClean(world, spot, randomRange(2.0F, 6.0F));
				warningSpots.clear();
			}
		}

		// Every case returns, so one action step runs per tick and an action never chains into
		// another in the same tick.
		switch(actionID) {
			case 6:
			this.actionID = 0;
			this.actionTimer = 0;
			this.setPose(Pose.STANDING);
			return;
			// Descent: sinks 0.15 blocks per tick with no target. It ends on touching ground or
			// after the timer runs out, and hurt ignores non-fall damage meanwhile.
			case 10:
			actionTimer--;
			this.setPose(Pose.SWIMMING); 
			this.setDeltaMovement(0, -0.15, 0); 
			this.setTarget(null);
			world.sendParticles(ParticleTypes.END_ROD, getX(), getY()+1.0, getZ(), 5, 0.5, 0.5, 0.5, 0.02);
			world.sendParticles(ParticleTypes.ENCHANT, getX(), getY()+1.0, getZ(), 15, 1.0, 1.0, 1.0, 0.1);
			if (this.onGround() || actionTimer <= 0) {
				this.actionID = 0; 
				this.setPose(Pose.STANDING);
				world.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 2, 1.0, 0.0, 1.0, 0.0);
				world.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1F, 1F);
			} 
			return;

			// Heals 1.5% of max health (3 of 200) every 20 ticks. From 10% health, 11 heals (33
			// HP) lift it past 25%, so the phase ends after about 200 ticks instead of 600. hpPct
			// is read before healing, so the exit check sees the heal one tick later.
			case 7:
			this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
			if (actionTimer % 20 == 0) { 
				spawnDucks(world, this.position().add(0, 4, 0), 1); 
				this.heal(this.getMaxHealth() * 0.015F); 
			}
			actionTimer--;
			if (actionTimer <= 0 || hpPct > 0.25F) { 
				this.actionID = 0; 
				this.removeEffect(MobEffects.INVISIBILITY); 
			} 
			return;

			case 1:
			actionTimer--;
			this.setPose(Pose.SWIMMING);
			// The first tick drops the timer to 44, so strikes land at 30, 15 and 0: three bolts
			// of 4 to 6 damage.
			if (actionTimer % 15 == 0 && target != null) spawnLightningClean(world, target.position(), randomRange(4.0F, 6.0F)); 
			if (actionTimer <= 0) { 
				this.actionID = 0; 
				this.setPose(Pose.STANDING); 
			} 
			return;

			// Arena lasting 300 ticks: random bolts hit within 7 blocks of lockedPos at each
			// multiple of 10 (30 bolts), plus 5 aimed at the target at multiples of 60.
			case 2:
			actionTimer--; 
			this.setPose(Pose.SWIMMING); 
			this.setDeltaMovement(0, 0.015, 0);

			if (lockedPos == null) lockedPos = this.position();
			double totemY = lockedPos.y + 6.0;

			for (double i = 0; i < 360; i += 12.0) {
				double rad = Math.toRadians(i);
				world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, lockedPos.x + Math.cos(rad)*7.5, totemY, lockedPos.z + Math.sin(rad)*7.5, 1, 0, -0.5, 0, 0.1); 
			}
			// Players leaving the 7.5-block ring are pulled back to its center
			double radSq = 56.25;
			// Only players within 20 blocks of the boss's box are checked. The pull keeps each
			// player's Y and only resets X and Z.
			for (Player p : world.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(20))) {
				if (p.distanceToSqr(lockedPos.x, p.getY(), lockedPos.z) > radSq) {
					p.teleportTo(lockedPos.x, p.getY(), lockedPos.z);
					world.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1F, 1.2F);
				}
			}

			if (actionTimer % 10 == 0) { 
				double rx = lockedPos.x + (random.nextDouble()-0.5)*14; 
				double rz = lockedPos.z + (random.nextDouble()-0.5)*14; 
				spawnLightningClean(world, new Vec3(rx, getGroundY(world, rx, lockedPos.y, rz), rz), randomRange(4.0F, 6.0F)); 
			}
			if (actionTimer % 60 == 0 && target != null) {
				spawnLightningClean(world, target.position(), randomRange(4.0F, 6.0F)); 
			}

			if (actionTimer <= 0) { 
				this.actionID = 0; 
				this.setPose(Pose.STANDING); 
				this.zeusCD = 300; 
				lockedPos = null; 
			} 
			return;

			case 3:
			actionTimer--;
			this.setPose(Pose.SWIMMING); 
			// Beyond 15 blocks above ground the boss snaps down. Otherwise it creeps toward the
			// target at 0.1 per tick while rising slightly.
			double groundY = getGroundY(world, getX(), getY(), getZ());

			if (getY() > groundY + 15) { 
				this.teleportTo(getX(), groundY, getZ()); 
				this.setDeltaMovement(0,0,0);
			} else { 
				this.setDeltaMovement(target != null ? target.position().subtract(this.position()).normalize().scale(0.1).x : 0, 0.015, target != null ? target.position().subtract(this.position()).normalize().scale(0.1).z : 0); 
			}

			world.sendParticles(ParticleTypes.ENCHANT, getX(), getY()+1.0, getZ(), 10, 0.5, 0.5, 0.5, 0.1);

			// Timers 180 down to 0 give 10 summons, each scattered around the boss with a Gaussian
			// spread of 2 blocks.
			if (actionTimer % 20 == 0) {
				spawnDucks(world, this.position().add(random.nextGaussian()*2, 0, random.nextGaussian()*2), 1);
			}
			if (actionTimer <= 0) { 
				this.actionID = 0; 
				this.setPose(Pose.STANDING); 
				this.duckRainCD = 300; 
			} 
			return;

			case 4:
			actionTimer--; 
			this.setDeltaMovement(0, this.getDeltaMovement().y, 0); 
			// Reapplied every tick with a large amplifier so the boss stays rooted while it aims.
			this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 220, false, false));

			if (target != null) {
				this.getLookControl().setLookAt(target, 30.0F, 30.0F);
				// Fires at timers 40, 30, 20, 10 and 0. Each shot samples 25 points, 0.5 blocks
				// apart out to 12 blocks, from the boss's eyes toward the target's mid-height.
				if (actionTimer % 10 == 0) {
					this.swing(InteractionHand.MAIN_HAND, true);
					Vec3 start = this.position().add(0, this.getEyeHeight(), 0);
					Vec3 dir = target.position().add(0, target.getEyeHeight()/2.0f, 0).subtract(start).normalize();

					for (double d = 0; d <= 12; d += 0.5) { 
						Vec3 p = start.add(dir.scale(d));
						world.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.0f), 1.5F), p.x, p.y, p.z, 2, 0.1, 0.1, 0.1, 0);
						world.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);

						AABB box = new AABB(p.x-0.5, p.y-0.5, p.z-0.5, p.x+0.5, p.y+0.5, p.z+0.5);
						// Any player inside a sample's 1-block box takes 3 damage and Slowness III
						// for 100 ticks. A player spanning several boxes is passed to hurt once
						// per box.
						for (Player pl : world.getEntitiesOfClass(Player.class, box)) { 
							pl.hurt(world.damageSources().mobAttack(this), 3.0F); 
							pl.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2)); 
						}
					}
				}
			}
			if (actionTimer <= 0) {
				this.actionID = 0;
			}
			return;

			// A plain 20-tick pause that only counts down.
			case 9:
			actionTimer--;
			if (actionTimer <= 0) {
				this.actionID = 0;
			}
			return;

			default:
			// Only an idle boss with a player target chooses here; otherwise the goals drive its
			// movement.
			if (this.actionID == 0 && target instanceof Player p) {
				double distSq = this.distanceToSqr(p);
				double yDiff = p.getY() - this.getY();

				if (hpPct > 0.7F) {
					// 25 is 5 squared: beyond 5 blocks, or with the player more than 5 blocks
					// higher, it beams if ready and otherwise dashes at speed 1.5.
					if (distSq > 25 || yDiff > 5) {
						if (snipeCD <= 0) { 
							this.actionID = 4; 
							this.actionTimer = 50; 
							this.snipeCD = 300; 
						} else { 
							this.setDeltaMovement(p.position().subtract(this.position()).normalize().scale(1.5)); 
						}
					}
				} else {
					// 225 and 49 are 15 and 7 squared. Beyond 15 blocks, or 15 blocks of height
					// difference either way, action 1 starts at once with no cooldown.
					if (distSq > 225 || Math.abs(yDiff) > 15) {
						this.actionID = 1; 
						this.actionTimer = 45;
					} 
					else if (distSq > 49) {
						if (random.nextInt(100) < 5) {
							if (random.nextBoolean()) {
								this.setDeltaMovement(p.position().subtract(this.position()).normalize().scale(1.8));
							} else {
								if (snipeCD <= 0) { 
									this.actionID = 4; 
									this.actionTimer = 50; 
									this.snipeCD = 300; 
								}
							}
						}
					}
					else {
						// A 5% chance per tick; if it hits, it tries the arena, then the summoning
						// action, then the pause, taking the first that is off cooldown.
						if (random.nextInt(100) < 5) {
							if (zeusCD <= 0) { 
								this.actionID = 2; 
								this.actionTimer = 300; 
							}
							else if (duckRainCD <= 0) { 
								this.actionID = 3; 
								this.actionTimer = 200; 
							}
							else if (groundDuckCD <= 0) { 
								this.actionID = 9; 
								this.actionTimer = 20; 
							}
						}
					}

					// Checked after the branches above, so below 30% this can replace an action
					// chosen earlier on the same tick with the beam.
					if (hpPct <= 0.3F && random.nextInt(100) < 5 && snipeCD <= 0) { 
						this.actionID = 4; 
						this.actionTimer = 50; 
						this.snipeCD = 300; 
					}
				}
			}
		}
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		// Never hits its own summons and only lands melee hits while idle, so goal attacks during
		// actions do nothing.
		if (target.getType() == LostSagaItemModEntities.THUNDERBIRD_SUMMON_BOSS.get() || actionID != 0) return false;

		float basicDamage = randomRange(2.0F, 4.0F);
		boolean success = target.hurt(this.level().damageSources().mobAttack(this), basicDamage);

		if (success) {
			this.swing(InteractionHand.MAIN_HAND, true);
			if (target instanceof LivingEntity living) {
				// Counts only successful hits on living targets. Every third one triggers one of
				// three effects with equal chance and resets the count.
				this.attackCombo++;
				if (attackCombo >= 3) {
					int rng = random.nextInt(3);
					if (rng == 0) {
						spawnLightningClean((ServerLevel)this.level(), target.position(), 5.0F); 
					} else if (rng == 1) {
						target.hurt(this.level().damageSources().mobAttack(this), 2.0f);
						// Knockback pushes 2.5 blocks per tick away from the boss plus 0.5 upward.
						target.setDeltaMovement(target.position().subtract(this.position()).normalize().scale(2.5).add(0, 0.5, 0));
					} else {
						living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 0));
					}
					this.attackCombo = 0;
				}
			}
		}
		return success;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Fall damage is cut to 80% and passes through even during actions 7 and 10. It skips the
		// hit counter below.
		if (source.is(DamageTypes.FALL)) return super.hurt(source, amount * 0.8f); 
		if (actionID == 7 || actionID == 10) return false;

		boolean success = super.hurt(source, amount);
		if (success) {
			this.hitReceivedCount++;
			// The counter resets on every third hit even when the blink is skipped because health
			// is above 70% or blinkCD is still running.
			if (this.hitReceivedCount >= 3) {
				this.hitReceivedCount = 0; 

				float hpPct = this.getHealth() / this.getMaxHealth();
				if (hpPct <= 0.7F && blinkCD <= 0) {
					teleportHorizontalBlink(7.0); 
					blinkCD = 200; 
				}
			}
		}
		return success;
	}

	/**
	 * Up to 15 random tries in a square of ±distance around the start. For each, it scans heights
	 * from 2 above to 1 below the start for two stacked air blocks and teleports to the first
	 * found. If none is found, the boss stays put.
	 */
	private void teleportHorizontalBlink(double distance) {
		ServerLevel world = (ServerLevel) this.level();
		double startX = this.getX();
		double startY = this.getY();
		double startZ = this.getZ();

		for(int i = 0; i < 15; i++) {
			double tx = startX + (random.nextDouble() - 0.5) * distance * 2;
			double tz = startZ + (random.nextDouble() - 0.5) * distance * 2;

			for (double ty = startY + 2.0; ty >= startY - 1.0; ty -= 1.0) {
				BlockPos targetPos = BlockPos.containing(tx, ty, tz);
				BlockState state = world.getBlockState(targetPos);
				BlockState stateAbove = world.getBlockState(targetPos.above());

				if (state.isAir() && stateAbove.isAir()) {
					world.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, startX, startY + 1.0, startZ, 30, 0.5, 1.0, 0.5, 0.1);

					this.teleportTo(tx, ty, tz);
					this.level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1F, 1F);

					world.sendParticles(ParticleTypes.ELECTRIC_SPARK, tx, ty + 1.0, tz, 20, 0.5, 1.0, 0.5, 0.1);
					return;
				}
			}
		}
	}

	/**
	 * The bolt is visual only, so all damage comes from the loop below. If the bolt cannot be
	 * created, no damage is dealt either.
	 */
	private void spawnLightningClean(ServerLevel world, Vec3 pos, float damage) {
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
		if(bolt != null) {
			double groundY = getGroundY(world, pos.x, pos.y, pos.z);
			bolt.moveTo(pos.x, groundY, pos.z);
			bolt.setVisualOnly(true);
			world.addFreshEntity(bolt);

			// A 4 by 4 column from 2 below the ground point to 50 above, so flying or jumping
			// targets are also hit. The boss and its summons are spared.
			AABB area = new AABB(pos.x - 2.0, groundY - 2.0, pos.z - 2.0, pos.x + 2.0, groundY + 50.0, pos.z + 2.0);
			for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, area)) {
				if (e != this && e.getType() != LostSagaItemModEntities.THUNDERBIRD_SUMMON_BOSS.get()) {
					e.hurt(world.damageSources().mobAttack(this), damage);
				}
			}
		}
	}

	/**
	 * Each summon lands within 2 blocks of center on X and Z at center's height, with Slow Falling
	 * for 99999 ticks and no particles.
	 */
	private void spawnDucks(ServerLevel world, Vec3 center, int count) {
		for (int i = 0; i < count; i++) {
			Entity bebek = LostSagaItemModEntities.THUNDERBIRD_SUMMON_BOSS.get().create(world);
			if (bebek != null) {
				bebek.moveTo(center.x + (random.nextDouble()-0.5)*4, center.y, center.z + (random.nextDouble()-0.5)*4);
				if (bebek instanceof LivingEntity lb) {
					lb.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 99999, 0, false, false)); 
				}
				world.addFreshEntity(bebek);
			}
		}
	}

	@Override
	public void die(DamageSource cause) {
		super.die(cause);

		// Drops are made only on the server, after the base death handling.
		if (!this.level().isClientSide()) {
			// 1. Hadiah Utama: 3 Gear Chest + 1 Gear Slot
			this.spawnAtLocation(new ItemStack(LostSagaItemModItems.GEAR_CHEST.get(), 3));
			this.spawnAtLocation(new ItemStack(LostSagaItemModItems.GEAR_SLOT.get(), 1));

			// 2. Medal Chest: 3
			this.spawnAtLocation(new ItemStack(LostSagaItemModItems.MEDAL_CHEST.get(), 3));

			// 3. Dimensional Shard: 100 - 500
			this.spawnAtLocation(new ItemStack(LostSagaItemModItems.DIMENSIONAL_SHARD.get(), 100 + random.nextInt(401)));

			// 4. Soul Stone: max 5
			this.spawnAtLocation(new ItemStack(LostSagaItemModItems.SOUL_STONE.get(), 1 + random.nextInt(5)));

			// 5. Tambahan Hadiah Acak (1-2 Drop): Bebek Coin, Kartu Enhance, Gear Chest 30, Medal Gauge 1/2
			dropRandomBonusLoot();

			// 6. Efek Suara
			this.level().playSound(null, blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.HOSTILE, 1F, 1F);
		}
	}

	/**
	 * Seven stacks go into the pool and one or two are removed at random, so the same stack never
	 * drops twice in one death.
	 */
	private void dropRandomBonusLoot() {
		List<ItemStack> randomPool = new ArrayList<>();
		randomPool.add(new ItemStack(LostSagaItemModItems.DUCK_COIN.get(), 1 + random.nextInt(2))); 
		randomPool.add(new ItemStack(LostSagaItemModItems.ENHANCE_CARD_50.get(), 3)); 
		randomPool.add(new ItemStack(LostSagaItemModItems.ENHANCE_CARD_75.get(), 3)); 
		randomPool.add(new ItemStack(LostSagaItemModItems.ENHANCE_CARD_100.get(), 3)); 
		randomPool.add(new ItemStack(LostSagaItemModItems.GEAR_CHEST_30.get(), 1)); 
		randomPool.add(new ItemStack(LostSagaItemModItems.MEDAL_GAUGE_1.get(), 1)); 
		randomPool.add(new ItemStack(LostSagaItemModItems.MEDAL_GAUGE_2.get(), 1)); 

		int bonusDropCount = 1 + random.nextInt(2);
		for (int i = 0; i < bonusDropCount && !randomPool.isEmpty(); i++) { 
			int index = random.nextInt(randomPool.size()); 
			this.spawnAtLocation(randomPool.remove(index)); 
		}
	}

	public static void init(RegisterSpawnPlacementsEvent event) {}
}
