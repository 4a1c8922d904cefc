package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.Set;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers for DevK level scaling, skill cooldown storage and shield rules. It has no
 * instances.
 */
public final class DevKSkillBalance {
	private DevKSkillBalance() {
	}

	private static final String CD_ROOT = "DevKSkillCooldowns";

	public static final int SHIELD_OFF = 0;
	public static final int SHIELD_BLOCKABLE = 1;
	/**
	 * Shield modes returned by getShieldMode and checked in shouldCancelDamageForShield.
	 */
	public static final int SHIELD_BREAKER = 2;

	// ------------------------------------------------------------
	// Boss leveling
	// ------------------------------------------------------------

	public static int level(DeveloperKEntity devk) {
		// Clamps to 1..100 whatever the level handler returns, so progress stays within 0..1.
		return Math.max(1, Math.min(100, DeveloperKBossLevelHandler.getLevel(devk)));
	}

	public static float progress(DeveloperKEntity devk) {
		// Maps level 1 to 0.0 and level 100 to 1.0. For example, level 50 gives 49 / 99, about
		// 0.495.
		return (level(devk) - 1) / 99.0f;
	}

	public static float hp(float hearts) {
		// Converts hearts to health points at 2 per heart.
		return hearts * 2.0f;
	}

	public static float scaleRaw(DeveloperKEntity devk, float min, float max) {
		// min may exceed max, so values can shrink with level. For example, 30 to 20 seconds at
		// level 50 gives 30 - 10 * 0.495 = 25.05 seconds.
		return min + (max - min) * progress(devk);
	}

	public static float scaleRawLevel(int level, float min, float max) {
		// Uses the same clamp and curve as level() and progress(), for callers that have a level
		// but no entity.
		int safe = Math.max(1, Math.min(100, level));
		return min + (max - min) * ((safe - 1) / 99.0f);
	}

	public static float scaleHp(DeveloperKEntity devk, float minHearts, float maxHearts) {
		return hp(scaleRaw(devk, minHearts, maxHearts));
	}

	public static float scaleHpLevel(int level, float minHearts, float maxHearts) {
		return hp(scaleRawLevel(level, minHearts, maxHearts));
	}

	public static int scaleInt(DeveloperKEntity devk, int min, int max) {
		return Math.round(scaleRaw(devk, min, max));
	}

	public static int scaleTicks(DeveloperKEntity devk, int minTicks, int maxTicks) {
		return Math.round(scaleRaw(devk, minTicks, maxTicks));
	}

	public static int scaleTicksSeconds(DeveloperKEntity devk, float minSeconds, float maxSeconds) {
		// Scales in seconds, then converts at 20 ticks per second and rounds once. For example,
		// 25.05 seconds becomes 501 ticks.
		return Math.round(scaleRaw(devk, minSeconds, maxSeconds) * 20.0f);
	}

	public static int fixedTicksSeconds(float seconds) {
		return Math.round(seconds * 20.0f);
	}

	// ------------------------------------------------------------
	// Common Lost Saga stun
	// ------------------------------------------------------------

	/**
	 * Applies the shared Lost Saga stun effect without particles.
	 */
	public static void applyLostSagaStun(LivingEntity target, int ticks) {
		if (target == null || ticks <= 0) {
			return;
		}

		// Amplifier 0, not ambient, no particles, icon shown. A non-positive duration is ignored
		// above.
		target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, ticks, 0, false, false, true));
	}

	// ------------------------------------------------------------
	// Cooldown storage
	// ------------------------------------------------------------

	private static String key(int kind, int skill) {
		// For example, kind 2 skill 13 is stored under "K2_S13".
		return "K" + kind + "_S" + skill;
	}

	private static CompoundTag root(DeveloperKEntity devk) {
		CompoundTag data = devk.getPersistentData();
		// getCompound returns a fresh empty tag when the key is missing, so it is put back to
		// attach it; without that, writes to the returned tag would not reach the entity's data.
		CompoundTag root = data.getCompound(CD_ROOT);
		data.put(CD_ROOT, root);
		return root;
	}

	public static void clearAllCooldowns(DeveloperKEntity devk) {
		if (devk == null) {
			return;
		}
		// Dropping the whole compound resets every skill to ready.
		devk.getPersistentData().remove(CD_ROOT);
	}

	public static void tickCooldowns(DeveloperKEntity devk) {
		if (devk == null) {
			return;
		}

		CompoundTag data = devk.getPersistentData();
		if (!data.contains(CD_ROOT)) {
			return;
		}

		CompoundTag cd = data.getCompound(CD_ROOT);

		Set<String> keys = cd.getAllKeys();
		// Iterate over a copy of the keys because entries are removed inside the loop.
		for (String k : new ArrayList<>(keys)) {
			int now = cd.getInt(k);

			// An entry at 1 or below is removed instead of kept at 0. A missing key reads as 0, so
			// the skill counts as ready.
			if (now <= 1) {
				cd.remove(k);
			} else {
				cd.putInt(k, now - 1);
			}
		}

		data.put(CD_ROOT, cd);
	}

	public static boolean isReady(DeveloperKEntity devk, int kind, int skill) {
		// Skill numbers of 0 or below are never ready and never get a cooldown.
		if (devk == null || skill <= 0) {
			return false;
		}

		CompoundTag cd = root(devk);
		// A skill with no stored entry is ready.
		return cd.getInt(key(kind, skill)) <= 0;
	}

	public static void beginCooldown(DeveloperKEntity devk, int kind, int skill) {
		if (devk == null || skill <= 0) {
			return;
		}

		int ticks = getCooldownTicks(devk, kind, skill);
		// Skills with no table entry return 0 and store nothing, so they stay ready after every
		// use.
		if (ticks <= 0) {
			return;
		}

		CompoundTag cd = root(devk);
		// This overwrites any remaining time rather than adding to it.
		cd.putInt(key(kind, skill), ticks);
		devk.getPersistentData().put(CD_ROOT, cd);
	}

	// ------------------------------------------------------------
	// Cooldown table
	// kind: 1 helmet, 2 armor, 3 accessory
	// ------------------------------------------------------------

	public static int getCooldownTicks(DeveloperKEntity devk, int kind, int skill) {
		return switch (kind) {
			case 1 -> helmetCooldown(devk, skill);
			case 2 -> armorCooldown(devk, skill);
			case 3 -> accessoryCooldown(devk, skill);
			// Kind 4 has a fixed 20 second cooldown (400 ticks) for every skill number.
			case 4 -> fixedTicksSeconds(20.0f);
			default -> 0;
		};
	}

	private static int helmetCooldown(DeveloperKEntity devk, int skill) {
		return switch (skill) {
		// Skill 1: CD 30.
		case 1 -> fixedTicksSeconds(30);

		// Skill 2: CD 30.
		case 2 -> fixedTicksSeconds(30);

		// Skill 3: Lv1 CD 30 -> Lv100 CD 20.
		case 3 -> scaleTicksSeconds(devk, 30, 20);

		// Skill 4: Lv1 CD 28 -> Lv100 CD 25.
		case 4 -> scaleTicksSeconds(devk, 28, 25);

		// Skill 5: Lv1 CD 33 -> Lv100 CD 25.
		case 5 -> scaleTicksSeconds(devk, 33, 25);

		// Skill 6: Lv1 CD 20 -> Lv100 CD 16.
		case 6 -> scaleTicksSeconds(devk, 20, 16);

		// Skill 7: Lv1 CD 22 -> Lv100 CD 17.
		case 7 -> scaleTicksSeconds(devk, 22, 17);

		// Skill 8: Lv1 CD 40 -> Lv100 CD 50.
		case 8 -> scaleTicksSeconds(devk, 40, 50);

		// Skill 9: Lv1 CD 30 -> Lv100 CD 22.
		case 9 -> scaleTicksSeconds(devk, 30, 22);

		// Skill 10: CD 20.
		case 10 -> fixedTicksSeconds(20);

		// Skill 11: CD 15.
		case 11 -> fixedTicksSeconds(15);

		// Skill 12: Lv1 CD 30 -> Lv100 CD 40.
		case 12 -> scaleTicksSeconds(devk, 30, 40);

		// Skill 13: CD 20.
		case 13 -> fixedTicksSeconds(20);

		// Skill 14: CD 55.
		case 14 -> fixedTicksSeconds(55);

		// Skill 15: CD 25.
		case 15 -> fixedTicksSeconds(25);

		// Skill 16: CD 55.
		case 16 -> fixedTicksSeconds(55);

		// Skill 17: Lv1 CD 25 -> Lv100 CD 35.
		case 17 -> scaleTicksSeconds(devk, 25, 35);

		// Skill 18: Lv1 CD 30 -> Lv100 CD 33.
		case 18 -> scaleTicksSeconds(devk, 30, 33);

		// Skill 19: CD 35.
		case 19 -> fixedTicksSeconds(35);

		// Skill 20: CD 55.
		case 20 -> fixedTicksSeconds(55);

		// Skill 21: CD 25.
		case 21 -> fixedTicksSeconds(25);

		// Skill 22: CD 55.
		case 22 -> fixedTicksSeconds(55);

		// Skill 26: CD 40.
		case 26 -> fixedTicksSeconds(40);

		// Skill 27: CD 60.
		case 27 -> fixedTicksSeconds(60);

		// Skill 28: CD 33.
		case 28 -> fixedTicksSeconds(33);

		// Skill 30: Lv1 CD 22 -> Lv100 CD 15.
		case 30 -> scaleTicksSeconds(devk, 22, 15);

		// Skill 31: Lv1 CD 30 -> Lv100 CD 20.
		case 31 -> scaleTicksSeconds(devk, 30, 20);

		// Skill 32: CD 25.
		case 32 -> fixedTicksSeconds(25);

		// Skill 33: CD 55.
		case 33 -> fixedTicksSeconds(55);

		// Skill 34: CD 55.
		case 34 -> fixedTicksSeconds(55);

		// Skill 35: CD 25.
		case 35 -> fixedTicksSeconds(25);

		// Skill 36: CD 35.
		case 36 -> fixedTicksSeconds(35);

		// Skill 37: CD 25.
		case 37 -> fixedTicksSeconds(25);

		// Unlisted helmet skill numbers get no cooldown.
		default -> 0;
		};
	}

	private static int armorCooldown(DeveloperKEntity devk, int skill) {
		return switch (skill) {
		// Skill 1: Lv1 CD 25 -> Lv100 CD 35.
		case 1 -> scaleTicksSeconds(devk, 25, 35);

		// Skill 2: CD 25.
		case 2 -> fixedTicksSeconds(25);

		// Skill 3: CD 35.
		case 3 -> fixedTicksSeconds(35);

		// Skill 4: CD 25.
		case 4 -> fixedTicksSeconds(25);

		// Skill 5: Lv1 CD 25 -> Lv100 CD 20.
		case 5 -> scaleTicksSeconds(devk, 25, 20);

		// Skill 6: Lv1 CD 35 -> Lv100 CD 25.
		case 6 -> scaleTicksSeconds(devk, 35, 25);

		// Skill 7: Lv1 CD 20 -> Lv100 CD 15.
		case 7 -> scaleTicksSeconds(devk, 20, 15);

		// Skill 8: CD 50.
		case 8 -> fixedTicksSeconds(50);

		// Skill 9: Lv1 CD 55 -> Lv100 CD 35.
		case 9 -> scaleTicksSeconds(devk, 55, 35);

		// Skill 10: Lv1 CD 25 -> Lv100 CD 20.
		case 10 -> scaleTicksSeconds(devk, 25, 20);

		// Skill 11: Lv1 CD 30 -> Lv100 CD 20.
		case 11 -> scaleTicksSeconds(devk, 30, 20);

		// Skill 12: CD 25.
		case 12 -> fixedTicksSeconds(25);

		// Skill 13: Lv1 CD 25 -> Lv100 CD 20.
		case 13 -> scaleTicksSeconds(devk, 25, 20);

		// Skill 14: Lv1 CD 20 -> Lv100 CD 15.
		case 14 -> scaleTicksSeconds(devk, 20, 15);

		// Skill 15: CD 55.
		case 15 -> fixedTicksSeconds(55);

		// Skill 16: CD 35.
		case 16 -> fixedTicksSeconds(35);

		// Skill 17: Lv1 CD 30 -> Lv100 CD 25.
		case 17 -> scaleTicksSeconds(devk, 30, 25);

		// Skill 18: CD 60.
		case 18 -> fixedTicksSeconds(60);

		// Skill 19: Lv1 CD 25 -> Lv100 CD 15.
		case 19 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 20: CD 25.
		case 20 -> fixedTicksSeconds(25);

		// Skill 21: CD 33.
		case 21 -> fixedTicksSeconds(33);

		// Skill 22: CD 30.
		case 22 -> fixedTicksSeconds(30);

		// Skill 23: Lv1 CD 50 -> Lv100 CD 60.
		case 23 -> scaleTicksSeconds(devk, 50, 60);

		// Unlisted armor skill numbers get no cooldown.
		default -> 0;
		};
	}

	private static int accessoryCooldown(DeveloperKEntity devk, int skill) {
		return switch (skill) {
		// Skill 1: Lv1 CD 40 -> Lv100 CD 30.
		case 1 -> scaleTicksSeconds(devk, 40, 30);

		// Skill 2: Lv1 CD 35 -> Lv100 CD 30.
		case 2 -> scaleTicksSeconds(devk, 35, 30);

		// Skill 3: Lv1 CD 15 -> Lv100 CD 10.
		case 3 -> scaleTicksSeconds(devk, 15, 10);

		// Skill 4: Lv1 CD 20 -> Lv100 CD 15.
		case 4 -> scaleTicksSeconds(devk, 20, 15);

		// Skill 5: Lv1 CD 35 -> Lv100 CD 55.
		case 5 -> scaleTicksSeconds(devk, 35, 55);

		// Skill 6: Lv1 CD 25 -> Lv100 CD 20.
		case 6 -> scaleTicksSeconds(devk, 25, 20);

		// Skill 7: Lv1 CD 30 -> Lv100 CD 40.
		case 7 -> scaleTicksSeconds(devk, 30, 40);

		// Skill 8: Lv1 CD 25 -> Lv100 CD 15.
		case 8 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 9: Lv1 CD 25 -> Lv100 CD 15.
		case 9 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 10: Lv1 CD 15 -> Lv100 CD 10.
		case 10 -> scaleTicksSeconds(devk, 15, 10);

		// Skill 11: CD 25.
		case 11 -> fixedTicksSeconds(25);

		// Skill 12: CD 25.
		case 12 -> fixedTicksSeconds(25);

		// Skill 13: CD 25.
		case 13 -> fixedTicksSeconds(25);

		// Skill 14: Lv1 CD 25 -> Lv100 CD 20.
		case 14 -> scaleTicksSeconds(devk, 25, 20);

		// Skill 15: CD 25.
		case 15 -> fixedTicksSeconds(25);

		// Skill 16: Lv1 CD 25 -> Lv100 CD 15.
		case 16 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 17: Lv1 CD 15 -> Lv100 CD 10.
		case 17 -> scaleTicksSeconds(devk, 15, 10);

		// Skill 18: CD 35.
		case 18 -> fixedTicksSeconds(35);

		// Skill 19: CD 25.
		case 19 -> fixedTicksSeconds(25);

		// Skill 20: CD 60.
		case 20 -> fixedTicksSeconds(60);

		// Skill 21: CD 55.
		case 21 -> fixedTicksSeconds(55);

		// Skill 22: Lv1 CD 25 -> Lv100 CD 15.
		case 22 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 23: Lv1 CD 25 -> Lv100 CD 15.
		case 23 -> scaleTicksSeconds(devk, 25, 15);

		// Skill 24: CD 25.
		case 24 -> fixedTicksSeconds(25);

		// Unlisted accessory skill numbers get no cooldown.
		default -> 0;
		};
	}

	// ------------------------------------------------------------
	// Summon caps
	// ------------------------------------------------------------

	public static int lichMaxSummons(DeveloperKEntity devk) {
		// Goes from 5 at level 1 to 20 at level 100. Level 50 gives 12.42, which rounds to 12.
		return scaleInt(devk, 5, 20);
	}

	public static int devilWingMaxSummons(DeveloperKEntity devk) {
		return scaleInt(devk, 5, 10);
	}

	public static int drSpiderMaxSummons(DeveloperKEntity devk) {
		return scaleInt(devk, 5, 20);
	}

	public static int bugsArmorMaxSummons(DeveloperKEntity devk) {
		return scaleInt(devk, 3, 5);
	}

	// ------------------------------------------------------------
	// Dev K skill damage rules
	// ------------------------------------------------------------

	/**
	 * Shield mode for DevK skills.
	 *
	 * OFF: never blockable. BLOCKABLE: can be blocked by a shielding player facing
	 * the damage source. BREAKER: can break the player's shield use when blocking.
	 */
	public static int getShieldMode(int kind, int skill) {
		return switch (kind) {
			// Kind 0 is always blockable, whatever the skill number.
			case 0 -> SHIELD_BLOCKABLE;

			// Helmets.
			case 1 -> switch (skill) {
			// Shield-breaker helmet skills.
			case 6, 11, 21, 30, 36 -> SHIELD_BREAKER;

			// Shield-off helmet skills.
			case 4, 5, 9, 10, 12, 13, 14, 15, 17, 18, 19, 20, 22, 28, 31, 33, 34, 35 -> SHIELD_OFF;

			default -> SHIELD_BLOCKABLE;
			};

			// Armors.
			case 2 -> switch (skill) {
			// Shield-breaker armor skills.
			case 2, 13, 14, 15 -> SHIELD_BREAKER;

			// Shield-off armor skills.
			case 3, 5, 6, 7, 8, 9, 12, 17, 18, 20, 21, 22, 23 -> SHIELD_OFF;

			default -> SHIELD_BLOCKABLE;
			};

			// Accessories.
			case 3 -> switch (skill) {
			// Shield-off accessory skills.
			case 4, 7, 8, 9, 12, 18, 20, 21, 22, 23, 24 -> SHIELD_OFF;

			// Shield-breaker accessory skills.
			case 6, 11, 13, 16 -> SHIELD_BREAKER;

			default -> SHIELD_BLOCKABLE;
			};

			// Any other kind, including 4, is never blockable.
			default -> SHIELD_OFF;
		};
	}

	/**
	 * Returns true when this incoming DevK damage should NOT be applied because a
	 * shield fully blocked it. If shield breaker triggers, this also breaks the
	 * player's active shield use.
	 */
	public static boolean shouldCancelDamageForShield(ServerLevel world, LivingEntity target, Vec3 sourcePos, int kind, int skill) {
		if (world == null || target == null || sourcePos == null || !target.isAlive()) {
			return false;
		}

		int mode = getShieldMode(kind, skill);
		if (mode == SHIELD_OFF) {
			return false;
		}

		if (!target.isBlocking()) {
			return false;
		}

		if (!shieldFacesSource(target, sourcePos)) {
			return false;
		}

		// Breaker mode ends the shield use but still returns false, so the hit lands anyway.
		if (mode == SHIELD_BREAKER) {
			breakShieldUse(world, target);
			return false;
		}

		// Only blockable mode cancels damage. It fires only when the target is blocking and faces
		// the source.
		playShieldBlock(world, target);
		return true;
	}

	/**
	 * Applies DamageSource-based skill damage unless a shield blocks it.
	 */
	public static boolean hurtWithShield(ServerLevel world, LivingEntity target, Vec3 sourcePos, int kind, int skill, DamageSource source, float amount) {
		// Zero or negative damage is skipped without checking the shield.
		if (world == null || target == null || source == null || amount <= 0.0f || !target.isAlive()) {
			return false;
		}

		if (shouldCancelDamageForShield(world, target, sourcePos, kind, skill)) {
			return false;
		}

		// Returns the result of hurt, so false also covers damage the target itself rejected.
		return target.hurt(source, amount);
	}

	private static boolean shieldFacesSource(LivingEntity target, Vec3 sourcePos) {
		Vec3 toSource = sourcePos.subtract(target.getEyePosition());
		// A source at the target's eye position, or a zero look vector below, counts as not faced,
		// so the damage goes through.
		if (toSource.lengthSqr() < 0.000001) {
			return false;
		}

		toSource = toSource.normalize();
		Vec3 look = target.getLookAngle();

		if (look.lengthSqr() < 0.000001) {
			return false;
		}

		look = look.normalize();

		// Any source in the front half-space counts as faced.
		return look.dot(toSource) > 0.0;
	}

	private static void playShieldBlock(ServerLevel world, LivingEntity target) {
		world.playSound(null, target.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.0f);
		LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.28, 0.35, 0.28, 0.06);
		target.hurtMarked = true;
	}

	private static void breakShieldUse(ServerLevel world, LivingEntity target) {
		if (target instanceof Player player) {
			player.stopUsingItem();
			// 100 ticks is a 5 second shield lockout. Only players get the lockout; other entities
			// only get the sound and particles.
			player.getCooldowns().addCooldown(Items.SHIELD, 100);
		}

		world.playSound(null, target.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.0f, 0.9f);
		LostSagaParticleHelper.force(world, ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.45, 0.55, 0.45, 0.12);
		target.hurtMarked = true;
	}
}
