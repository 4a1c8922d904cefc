/*
 * Runs the boss's basic-attack AI for a DeveloperKEntity. tryBasicCooldownAttack picks one action
 * from the squared distance to the target and the entity's cooldown counters: a melee windup, a
 * berserk dash, a punch followed by a retreat, or one of three ray shots. If none is ready, it
 * walks toward or faces the target. The chosen action writes state onto the entity, such as dash
 * ticks, windup ticks and target id, cooldowns, basicOnlyTicks and a persistent-data melee
 * cooldown. tickBerserkDash and tickMeleeWindup then advance that state one step per call and land
 * the hits. Damage and durations move linearly from a level 1 value to a level 100 value.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DevKBasicAttackHandler {

	/**
	 * Clamps the boss level into 1..100, so a stored 0 reads as 1 and 150 reads as 100; a null
	 * entity counts as level 1.
	 */
	private static int devKLevel(DeveloperKEntity devk) {
		if (devk == null) return 1;
		return Math.max(1, Math.min(100, DeveloperKBossLevelHandler.getLevel(devk)));
	}

	/**
	 * Maps level 1..100 onto a 0..1 weight, for example level 50 gives 49/99 ≈ 0.495, which the
	 * scaled helpers use to interpolate.
	 */
	private static float levelProgress(DeveloperKEntity devk) {
		return (devKLevel(devk) - 1) / 99.0F;
	}

	/**
	 * Damage values are written in hearts and converted here to health points, two per heart.
	 */
	private static float hearts(float value) {
		return value * 2.0F;
	}

	private static float scaledHeartDamage(DeveloperKEntity devk, float levelOneHearts, float levelHundredHearts) {
		// Example: with 2 and 4 hearts at level 50, 2 + 2 × 0.495 ≈ 2.99 hearts, about 5.98
		// health.
		float scaled = levelOneHearts + (levelHundredHearts - levelOneHearts) * levelProgress(devk);
		return hearts(scaled);
	}

	private static float randomHeartDamage(DeveloperKEntity devk, float minHearts, float maxHearts) {
		if (devk == null) return hearts(minHearts);
		// An empty or inverted range returns the minimum instead of rolling.
		if (maxHearts <= minHearts) return hearts(minHearts);
		return hearts(minHearts + devk.getRandom().nextFloat() * (maxHearts - minHearts));
	}

	private static int scaledTicksSeconds(DeveloperKEntity devk, float levelOneSeconds, float levelHundredSeconds) {
		float scaled = levelOneSeconds + (levelHundredSeconds - levelOneSeconds) * levelProgress(devk);
		// Converts seconds to ticks at 20 per second, for example 2 to 10 seconds at level 100
		// gives 200 ticks; the result is never below 1 tick.
		return Math.max(1, Math.round(scaled * 20.0F));
	}

	private static int scaledSeconds(DeveloperKEntity devk, float levelOneSeconds, float levelHundredSeconds) {
		float scaled = levelOneSeconds + (levelHundredSeconds - levelOneSeconds) * levelProgress(devk);
		// Rounds to whole seconds for igniteForSeconds, for example 2 to 5 seconds at level 50
		// gives 3.485, which rounds to 3.
		return Math.max(1, Math.round(scaled));
	}

	/**
	 * Returns false only when a precondition fails, leaving the tick to the caller; every other
	 * path returns true. All thresholds are squared distances: 6.25 is 2.5 blocks, 16 is 4, 36 is
	 * 6 and 900 is 30.
	 */
	public static boolean tryBasicCooldownAttack(DeveloperKEntity devk, LivingEntity target, double distSqr, int lvl) {
		if (devk == null || target == null || !target.isAlive()) return false;
		if (!devk.devKBasicAllMainSkillCooldowns()) return false;
		if (devk.getPersistentData().getInt("DevKWingState") > 0) return false;
		if (devk.dashTicks > 0) return false;
		if (devk.basicOnlyTicks > 0) return false;

		// An active moonwalk retreat takes priority over every attack until its ticks run out.
		if (devk.moonwalkRetreatTicks > 0) {
			devk.devKBasicTickMoonwalkRetreat(target);
			return true;
		}

		// 2.5칸 안에서 시야가 닿으면 근접 공격 쿨타임이 끝났을 때 근접 공격을 시작한다.
		if (distSqr <= 6.25D && devk.hasLineOfSight(target)) {
			devk.getNavigation().stop();
			devk.devKBasicFaceTarget(target);

			// doMeleeAttack sets this mirror to 8 and tickMeleeWindup counts it down, so it acts
			// as the melee cooldown.
			if (devk.getPersistentData().getInt("DevKMeleeCooldownMirror") <= 0) {
				doMeleeAttack(devk, target);
			}
			// 쿨타임이 남아 있어도 이 틱은 소비한다.
			return true;
		}

		// 6칸 이내에서는 40% 확률로 광폭화 대시를 쓴다.
		if (distSqr <= 36.0D && devk.basicAttackCooldown <= 0 && devk.getRandom().nextFloat() < 0.40F) {
			startBasicBerserkDash(devk, target);
			return true;
		}

		// 6칸 이내에서는 펀치 넉백 후 뒤로 물러난다.
		if (distSqr <= 36.0D && devk.basicPunchCooldown <= 0) {
			basicPunchKnockback(devk, target, lvl);
			devk.devKBasicStartMoonwalkRetreat();
			return true;
		}

		// 6~30칸에서는 얼음/불/돌 레이저 중 하나를 무작위로 쏜다.
		if (distSqr >= 36.0D && distSqr <= 900.0D && devk.basicProjectileCooldown <= 0) {
			keepProjectileDistance(devk, target);
			int mode = devk.getRandom().nextInt(3);
			if (mode == 0) basicIceShot(devk, target, lvl);
			else if (mode == 1) basicFireShot(devk, target, lvl);
			else basicStoneShot(devk, target, lvl);
			devk.basicProjectileCooldown = devk.devKBasicProjectileCooldownTicks();
			// Blocks further basic attacks for 25 ticks through the basicOnlyTicks check at the
			// top, and also breaks any melee chain.
			devk.basicOnlyTicks = 25;
			devk.meleeChainHits = 0;
			return true;
		}

		// 4칸보다 멀면 접근하고, 가까우면 멈춰서 대상을 바라본다.
		if (distSqr > 16.0D) {
			devk.getNavigation().moveTo(target, 1.08D);
		} else {
			devk.getNavigation().stop();
			devk.devKBasicFaceTarget(target);
		}
		return true;
	}

	public static void startBasicBerserkDash(DeveloperKEntity devk, LivingEntity target) {
		if (devk == null || target == null || !target.isAlive()) return;

		devk.devKBasicFaceTarget(target);
		Vec3 dir = target.position().subtract(devk.position()).multiply(1.0D, 0.0D, 1.0D);
		// If the target shares the boss's x and z, the direction falls back to the look direction
		// and then to +z, so normalize never gets a zero vector.
		if (dir.lengthSqr() < 0.001D) dir = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (dir.lengthSqr() < 0.001D) dir = new Vec3(0.0D, 0.0D, 1.0D);

		devk.dashDirection = dir.normalize();
		// The yaw is captured here so that devKBasicLockDashYaw can hold the facing during the
		// dash.
		devk.dashLockedYaw = devk.getYRot();
		devk.dashTicks = 14;
		devk.dashHit = false;
		// 300 ticks, 15 seconds, pass before the next dash can start.
		devk.basicAttackCooldown = 300;
		devk.basicOnlyTicks = 18;
		devk.setActiveAnimation(7, 16);

		if (devk.level() instanceof ServerLevel world) {
			world.playSound(null, devk.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.85F, 1.0F);
		}
	}

	public static void tickBerserkDash(DeveloperKEntity devk, LivingEntity target) {
		if (devk == null) return;

		// Re-applies dash animation 7 if something replaced it, for the remaining dash ticks.
		if (devk.getActiveAnimationId() != 7) devk.setActiveAnimation(7, Math.max(1, devk.dashTicks));
		devk.devKBasicLockDashYaw();
		devk.dashTicks--;
		// Horizontal speed is fixed at 0.75 per tick and vertical speed is kept, so gravity still
		// acts during the dash.
		devk.setDeltaMovement(devk.dashDirection.x * 0.75D, devk.getDeltaMovement().y, devk.dashDirection.z * 0.75D);
		devk.hurtMarked = true;

		if (devk.level() instanceof ServerLevel world) {
			LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, devk.getX(), devk.getY() + 0.35D, devk.getZ(), 6, 0.35D, 0.15D, 0.35D, 0.02D);
		}

		// 돌진 중 닿은 대상에게 한 번만 피해/넉백을 준다.
		if (target != null && target.isAlive()) {
			// Only the current target can be struck, and dashHit is only reset when a dash starts,
			// so the dash hits at most once across all its ticks, for 2 to 4 hearts depending on
			// level.
			for (LivingEntity e : devk.level().getEntitiesOfClass(LivingEntity.class, devk.getBoundingBox().inflate(1.25D))) {
				if (e == devk) continue;
				if (e != target) continue;
				if (devk.dashHit) continue;
				devk.dashHit = true;
				e.hurt(devk.damageSources().mobAttack(devk), scaledHeartDamage(devk, 2.0F, 4.0F));
				Vec3 knock = e.position().subtract(devk.position());
				if (knock.lengthSqr() > 0.001D) {
					knock = knock.normalize();
					// Sets rather than adds velocity, so the launch of 2.2 horizontal and 0.75 up
					// ignores the target's own motion.
					e.setDeltaMovement(knock.x * 2.2D, 0.75D, knock.z * 2.2D);
					e.hurtMarked = true;
				}
			}
		}

		if (devk.dashTicks <= 0) {
			// On the last tick, velocity drops to 35% and animation 15 plays for 1 tick to end the
			// dash.
			devk.setDeltaMovement(devk.getDeltaMovement().scale(0.35D));
			devk.setActiveAnimation(15, 1);
		}
	}

	public static void basicPunchKnockback(DeveloperKEntity devk, LivingEntity target, int lvl) {
		if (devk == null || target == null || !target.isAlive() || !(devk.level() instanceof ServerLevel world)) return;

		devk.devKBasicFaceTarget(target);
		devk.swing(InteractionHand.MAIN_HAND, true);
		devk.setActiveAnimation(9, 10);

		Vec3 dir = target.position().subtract(devk.position()).multiply(1.0D, 0.0D, 1.0D);
		if (dir.lengthSqr() < 0.001D) dir = devk.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		if (dir.lengthSqr() < 0.001D) dir = new Vec3(0.0D, 0.0D, 1.0D);
		dir = dir.normalize();

		// Horizontal power rolls in 0.9 to 2.15 and lift rolls in 0.25 to 0.6.
		double randomPower = 0.9D + devk.getRandom().nextDouble() * 1.25D;
		double randomY = 0.25D + devk.getRandom().nextDouble() * 0.35D;

		// Clearing invulnerableTime lets the punch land even right after another hit.
		target.invulnerableTime = 0;
		target.hurt(devk.damageSources().mobAttack(devk), hearts(1.0F));
		target.setDeltaMovement(dir.x * randomPower, randomY, dir.z * randomPower);
		target.hurtMarked = true;
		LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0D, target.getZ(), 10, 0.30D, 0.30D, 0.30D, 0.06D);
		world.playSound(null, devk.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 0.85F, 0.95F);

		// 200 ticks, 10 seconds, pass before the next punch.
		int cooldown = 200;
		devk.basicPunchCooldown = cooldown;
		devk.basicOnlyTicks = 12;
	}

	/**
	 * Only steers and never attacks. Under 3 blocks it nudges the boss away, beyond 8 it paths in
	 * faster, and in between it paths at 1.05. From tryBasicCooldownAttack the target is at least
	 * 6 blocks away, so only the two path branches apply there.
	 */
	public static void keepProjectileDistance(DeveloperKEntity devk, LivingEntity target) {
		if (devk == null || target == null || !target.isAlive()) return;
		devk.devKBasicFaceTarget(target);

		Vec3 away = devk.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
		if (away.lengthSqr() < 0.001D) away = devk.getLookAngle().reverse().multiply(1.0D, 0.0D, 1.0D);
		if (away.lengthSqr() < 0.001D) away = new Vec3(0.0D, 0.0D, -1.0D);
		away = away.normalize();

		double dist = Math.sqrt(devk.distanceToSqr(target));
		if (dist < 3.0D) {
			devk.setDeltaMovement(devk.getDeltaMovement().add(away.x * 0.12D, 0.0D, away.z * 0.12D));
			devk.hurtMarked = true;
		} else if (dist > 8.0D) {
			devk.getNavigation().moveTo(target, 1.12D);
		} else {
			devk.getNavigation().moveTo(target, 1.05D);
		}
	}

	public static void basicIceShot(DeveloperKEntity devk, LivingEntity target, int lvl) {
		if (devk == null || target == null || !target.isAlive() || !(devk.level() instanceof ServerLevel world)) return;
		devk.devKBasicFaceTarget(target);
		devk.setActiveAnimation(1, 18);

		// Fires 3 to 5 rays; each ray does its own hit check and clears invulnerableTime, so every
		// ray can deal damage.
		int shots = 3 + devk.getRandom().nextInt(3);
		for (int i = 0; i < shots; i++) {
			shootBasicRay(devk, world, target, lvl, 0);
		}

		// Cuts the boss's own horizontal speed to 45% while casting.
		devk.setDeltaMovement(devk.getDeltaMovement().multiply(0.45D, 1.0D, 0.45D));
		devk.hurtMarked = true;
		world.playSound(null, devk.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 0.9F, 1.4F);
	}

	public static void basicFireShot(DeveloperKEntity devk, LivingEntity target, int lvl) {
		if (devk == null || target == null || !target.isAlive() || !(devk.level() instanceof ServerLevel world)) return;
		devk.devKBasicFaceTarget(target);
		devk.setActiveAnimation(1, 18);

		// Fires 1 to 5 rays, each resolved separately.
		int shots = 1 + devk.getRandom().nextInt(5);
		for (int i = 0; i < shots; i++) {
			shootBasicRay(devk, world, target, lvl, 1);
		}

		devk.setDeltaMovement(devk.getDeltaMovement().multiply(0.50D, 1.0D, 0.50D));
		devk.hurtMarked = true;
		world.playSound(null, devk.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.9F, 1.2F);
	}

	public static void basicStoneShot(DeveloperKEntity devk, LivingEntity target, int lvl) {
		if (devk == null || target == null || !target.isAlive() || !(devk.level() instanceof ServerLevel world)) return;
		devk.devKBasicFaceTarget(target);
		devk.setActiveAnimation(1, 13);
		shootBasicRay(devk, world, target, lvl, 2);
		world.playSound(null, devk.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.0F, 0.7F);
	}

	/**
	 * Resolves the hit at once instead of spawning a projectile. Every living entity in the box
	 * around the segment, except a DeveloperKEntity, is a candidate, and the nearest one the boss
	 * can see is hit. That entity is not necessarily the aimed target.
	 */
	public static void shootBasicRay(DeveloperKEntity devk, ServerLevel world, LivingEntity target, int lvl, int type) {
		if (devk == null || world == null || target == null || !target.isAlive()) return;

		Vec3 start = devk.getEyePosition().add(devk.getLookAngle().scale(0.8D));
		Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
		Vec3 dir = aim.subtract(start);
		if (dir.lengthSqr() < 0.001D) dir = devk.getLookAngle();
		dir = dir.normalize();

		// Range is the distance to the aim point plus 2, capped at 30, so a target 10 blocks away
		// gives a 12-block ray.
		double maxRange = Math.min(30.0D, start.distanceTo(aim) + 2.0D);
		Vec3 end = start.add(dir.scale(maxRange));

		LivingEntity hit = null;
		double best = Double.MAX_VALUE;
		for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1.2D), entity -> entity.isAlive() && entity != devk && !(entity instanceof DeveloperKEntity))) {
			// Distance is measured to the boss, not to the ray line, so anything inside the
			// inflated box counts.
			double d = e.distanceToSqr(devk);
			if (d < best && devk.hasLineOfSight(e)) {
				best = d;
				hit = e;
			}
		}

		// Clamping keeps an out-of-range type drawing a particle trail.
		int particleType = Math.max(0, Math.min(2, type));
		spawnBasicRayParticles(world, start, end, particleType);

		if (hit != null) {
			hit.invulnerableTime = 0;
			if (type == 0) {
				int slowTicks = scaledTicksSeconds(devk, 2.0F, 5.0F);
				int freezeTicks = scaledTicksSeconds(devk, 2.0F, 10.0F);
				hit.hurt(devk.damageSources().mobAttack(devk), scaledHeartDamage(devk, 1.0F, 2.0F));
				// Slowness at amplifier 1 lasts 2 to 5 seconds; the jump effect follows the freeze
				// duration of 2 to 10 seconds with particles and icon hidden.
				hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slowTicks, 1, false, true, true));
				hit.addEffect(new MobEffectInstance(MobEffects.JUMP, freezeTicks, 128, false, false, false));
				// Math.max keeps an existing longer freeze instead of shortening it.
				hit.setTicksFrozen(Math.max(hit.getTicksFrozen(), freezeTicks));
			} else if (type == 1) {
				hit.hurt(devk.damageSources().mobAttack(devk), scaledHeartDamage(devk, 1.0F, 2.0F));
				// Fire deals 1 to 2 hearts and sets burning for 2 to 5 whole seconds.
				hit.igniteForSeconds(scaledSeconds(devk, 2.0F, 5.0F));
			} else {
				// Stone deals 2 to 3 hearts and pushes the hit entity 1.35 horizontally and 0.35
				// up.
				hit.hurt(devk.damageSources().mobAttack(devk), scaledHeartDamage(devk, 2.0F, 3.0F));
				Vec3 knock = hit.position().subtract(devk.position()).multiply(1.0D, 0.0D, 1.0D);
				if (knock.lengthSqr() > 0.001D) {
					knock = knock.normalize();
					hit.setDeltaMovement(knock.x * 1.35D, 0.35D, knock.z * 1.35D);
					hit.hurtMarked = true;
				}
			}
		}
	}

	private static void spawnBasicRayParticles(ServerLevel world, Vec3 start, Vec3 end, int type) {
		Vec3 delta = end.subtract(start);
		double length = delta.length();
		if (length < 0.001D) return;
		Vec3 step = delta.normalize().scale(0.45D);
		// Places a particle every 0.45 blocks, for example a 12-block ray gives 26 steps and 27
		// particles from the start up to 11.7 blocks.
		int points = Math.max(1, (int) (length / 0.45D));
		for (int i = 0; i <= points; i++) {
			Vec3 p = start.add(step.scale(i));
			if (type == 0) {
				LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
			} else if (type == 1) {
				LostSagaParticleHelper.force(world, ParticleTypes.FLAME, p.x, p.y, p.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
			} else {
				LostSagaParticleHelper.force(world, ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0.04D, 0.04D, 0.04D, 0.01D);
			}
		}
	}

	/**
	 * Deals no damage itself; it only arms the windup. The hit is checked when the count reaches
	 * 3, which is the third tickMeleeWindup call after this one.
	 */
	public static void doMeleeAttack(DeveloperKEntity devk, LivingEntity target) {
		if (devk == null || target == null || !target.isAlive()) return;

		// 선딜을 건 뒤 tickMeleeWindup에서 피해를 준다.
		devk.devKBasicFaceTarget(target);
		devk.swing(InteractionHand.MAIN_HAND, true);

		devk.getPersistentData().putInt("DevKMeleeCooldownMirror", 8);
		devk.basicOnlyTicks = 3;          // 잠깐 다른 기본 공격 발동을 막는다.
		devk.postKnockbackHoldTicks = 3;
		devk.meleeWindupTicks = 6;      // 3틱 멈춤 후 타격
		devk.meleeWindupTargetId = target.getId();
	}

	public static void tickMeleeWindup(DeveloperKEntity devk) {
		if (devk == null) return;

		int mirror = devk.getPersistentData().getInt("DevKMeleeCooldownMirror");
		// The melee cooldown only drains while this method is being called.
		if (mirror > 0) devk.getPersistentData().putInt("DevKMeleeCooldownMirror", mirror - 1);

		devk.meleeWindupTicks--;
		// If the target has despawned or died, the windup still runs down and clears at 0 without
		// a hit.
		if (!(devk.level().getEntity(devk.meleeWindupTargetId) instanceof LivingEntity target) || !target.isAlive()) {
			if (devk.meleeWindupTicks <= 0) {
				devk.meleeWindupTicks = 0;
				devk.meleeWindupTargetId = -1;
			}
			return;
		}

		devk.devKBasicFaceTarget(target);

		// 남은 선딜이 3틱일 때 2.5칸 안에서 시야가 닿으면 타격한다.
		if (devk.meleeWindupTicks == 3) {
			if (devk.distanceToSqr(target) <= 6.25D && devk.hasLineOfSight(target)) {
				target.invulnerableTime = 0;
				target.hurt(devk.damageSources().mobAttack(devk), randomHeartDamage(devk, 1.0F, 2.0F));

				// Counts hits toward meleeChainLimit, which ends the chain with a retreat.
				devk.meleeChainHits++;

				Vec3 knock = target.position().subtract(devk.position()).multiply(1.0D, 0.0D, 1.0D);
				if (knock.lengthSqr() > 0.001D) {
					knock = knock.normalize();
					target.setDeltaMovement(target.getDeltaMovement().add(knock.x * 0.22D, 0.08D, knock.z * 0.22D));
					target.hurtMarked = true;
				}

				// 근접 연타 도중에도 광폭 대시/펀치를 무작위로 끼워 넣는다.
				if (devk.devKBasicAllMainSkillCooldowns()) {
					int lvl = DeveloperKBossLevelHandler.getLevel(devk);
					// Dash is tried first at 18%; the punch roll of 22% only happens when the dash
					// is cooling or its roll fails.
					if (devk.basicAttackCooldown <= 0 && devk.getRandom().nextFloat() < 0.18F) {
						startBasicBerserkDash(devk, target);
					} else if (devk.basicPunchCooldown <= 0 && devk.getRandom().nextFloat() < 0.22F) {
						basicPunchKnockback(devk, target, lvl);
						devk.devKBasicStartMoonwalkRetreat();
					}
				}

				if (devk.meleeChainHits >= devk.meleeChainLimit) {
					devk.meleeChainHits = 0;
					// Rolls the next chain length in 5 to 10 hits.
					devk.meleeChainLimit = 5 + devk.getRandom().nextInt(6);
					// 연타 제한에 도달하면 뒤로 물러난다.
					devk.devKBasicStartMoonwalkRetreat();
				}
			}
		}

		// Also clamps the value when this is called with no windup active, where 0 drops to -1 and
		// is reset to 0.
		if (devk.meleeWindupTicks <= 0) {
			devk.meleeWindupTicks = 0;
			devk.meleeWindupTargetId = -1;
		}
	}
}
