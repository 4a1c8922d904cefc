/*
 * Checks the Safety, Santa, Scientist, Shadow, Shaman and Shennong gear by wearing or casting
 * items in the named gear slots, advancing ticks, and reading the player's persistent data,
 * effects, health and team. It also checks the mobs the skills act on. Mobs are placed at fixed
 * distances ahead along +Z, so the positions, slowness amplifiers and distances asserted follow
 * from that layout.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.entity.SantaSnowmanEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The Safety, Santa, Scientist, Shadow, Shaman and Shennong gear. */
class SafetyToShennongGearTest extends GameTestBase {
	@Test
	void safetyArmorStoredEnergyHitsTheAttackerBack() {
		wear("slot_asd", "safety_armor");
		run("tick 201"); // 3 energy a second: 30 after ten seconds
		LivingEntity zombie = stillMob("zombie", 2);
		// The hit comes after 201 ticks of charging, so the stored energy is there to be released
		// into the counter.
		player().hurt(level().damageSources().mobAttack(zombie), 4); // a mob's hit, through the host's damage entry point
		assertTrue(hurt(zombie));
		// Amplifier 255 on slowness is the value these skills use to pin a mob in place.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertEquals(0, data().getDouble("safety_armor_energy"), 0.001);
	}

	@Test
	void safetyBoxStoredEnergyCutsTheDamage() {
		wear("slot_as", "safety_box");
		run("tick 201");
		// From 20 health, 10 damage less 30% is 7, which leaves 13.
		player().hurt(level().damageSources().generic(), 10);
		assertEquals(13, player().getHealth(), 0.01); // level 0: 30% off
		// Without this reset, vanilla's post-hit invulnerability window would swallow the second
		// hit.
		player().invulnerableTime = 0;
		player().hurt(level().damageSources().generic(), 10); // the energy is spent: the next hit is whole
		// With no energy left, the full 10 lands: 13 − 10 = 3.
		assertEquals(3, player().getHealth(), 0.01);
	}

	@Test
	void safetyHelmGivesFullImmunityWhenItsTimerRunsOut() {
		wear("slot_ad", "safety_helm");
		// 205 ticks passes the 200-tick trigger with a small margin.
		run("tick 205"); // level 0: every 10 seconds
		assertTrue(data().getInt("sh_active_timer") > 0);
		player().hurt(level().damageSources().generic(), 10);
		assertEquals(player().getMaxHealth(), player().getHealth());
		assertTrue(player().hasEffect(MobEffects.GLOWING));
		// While the immunity lasts, the helm puts the player on this team; 45 ticks later the
		// player has no team.
		assertEquals("SafetyLime", player().getTeam().getName());
		run("tick 45");
		assertEquals(null, player().getTeam());
	}

	@Test
	void santaCostumeSummonsASnowmanThatPeltsTheMobAhead() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_asd", "santa_costume", 'Z');
		List<SantaSnowmanEntity> snowmen = near(SantaSnowmanEntity.class, 6);
		assertEquals(1, snowmen.size());
		// The snowman keeps its master's UUID in its persistent data under this key.
		assertEquals(player().getUUID(), snowmen.get(0).getPersistentData().getUUID("SummonMasterUUID"));
		assertEquals(40, snowmen.get(0).getMaxHealth(), 0.01);
		assertTrue(within(200, () -> hurt(zombie))); // a shot every 20 ticks, spread as a snow golem's
	}

	@Test
	void aSnowmansSnowballSlowsAndFreezesItsTarget() {
		LivingEntity zombie = stillMob("zombie", 6);
		owned("santa_snowman", 1, "SummonMasterUUID"); // the snowman's snowballs read their master, as the costume sets it
		assertTrue(within(200, () -> hurt(zombie)));
		// The snowball leaves amplifier 1 slowness and adds frozen ticks.
		assertEquals(1, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(zombie.getTicksFrozen() > 0);
	}

	@Test
	void scientistGogglesCleanseAndStackTheBuff() {
		// Poison is given before the cast, so the cleanse has something to remove.
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		int mark = messageMark();
		cast("slot_ad", "scientist_goggles", 'X');
		run("tick 14");
		assertEquals(1, data().getInt("GoggleStacks"));
		// One stack shows as amplifier 0, one below the stack count.
		assertEquals(0, player().getEffect(LostSagaItemModMobEffects.NEW_SCIENTIST).getAmplifier());
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertTrue(messagesFrom(mark).contains("§d§l[!] Scientist Buff Level: 1"));
	}

	@Test
	void shadowBeltLiftsThenSendsTheCasterHomeAndEnemiesAboveIt() {
		// The player starts well away from the origin, so the return home can be told apart; the
		// checks below take home to be within 3 blocks of x 0, z 0.
		player().teleportTo(30.5, 64, 30.5);
		run("tick 2");
		LivingEntity zombie = stillMob("zombie", 3);
		cast("slot_as", "shadow_belt", 'C');
		run("tick 25");
		assertTrue(Math.abs(player().getX()) < 3 && Math.abs(player().getZ()) < 3, player().position().toString());
		assertTrue(Math.abs(zombie.getX()) < 3 && Math.abs(zombie.getZ()) < 3, zombie.position().toString());
		// The enemy brought along is pinned with amplifier 255 slowness.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void shadowCostumeSwapsPlacesWithTheTargetAndStunsIt() {
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_asd", "shadow_costume", 'Z');
		run("tick 12");
		// The zombie stood 8 blocks ahead; after the swap the player is past z 6 and the zombie is
		// near the player's old spot.
		assertTrue(player().getZ() > 6, "player z " + player().getZ());
		assertTrue(zombie.getZ() < 2, "zombie z " + zombie.getZ());
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
	}

	@Test
	void shadowCostumeWithNoTargetInSightRefusesAndKeepsTheGauge() {
		int mark = messageMark();
		// The gauge is read before the cast so the refusal can be shown to cost exactly nothing.
		double before = gauge();
		cast("slot_asd", "shadow_costume", 'Z');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in sight!"));
		assertEquals(before, gauge(), 0.001);
	}

	@Test
	void shadowMaskMarksEnemiesThenTeleportsToTheOneInTheCrosshair() {
		LivingEntity zombie = stillMob("zombie", 12);
		cast("slot_ad", "shadow_mask", 'X');
		assertTrue(zombie.hasEffect(MobEffects.GLOWING));
		assertEquals(player().getUUID(), zombie.getPersistentData().getUUID("ShadowMaskMarker"));
		// About 300 ticks of marking, with a tolerance of 2 for the ticks the cast took.
		assertEquals(300, data().getInt("ShadowMask_ActiveTime"), 2);
		run("tick 40");
		// The second press within the active time teleports the player instead of marking again.
		pressSkill('X');
		assertTrue(player().distanceTo(zombie) < 2, "distance " + player().distanceTo(zombie));
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(data().getInt("ShadowMask_CD") > 0);
	}

	@Test
	void shamanHatTradesHalfTheHealthForAFullGauge() {
		emptyGauge();
		int mark = messageMark();
		cast("slot_ad", "shaman_hat", 'X');
		run("tick 10");
		// The ritual costs half of the 20 maximum health, leaving 10.
		assertEquals(10, player().getHealth(), 0.01);
		assertEquals(LostSagaGaugeHandler.getMaxGauge(player()), gauge(), 0.001);
		assertTrue(messagesFrom(mark).contains("§5[Cursed Ritual]: §aGauge Restored! §c(-50% Max HP)"));
	}

	@Test
	void shamanHatAtHalfHealthKillsTheCasterAndTellsTheServer() {
		// Starting at 10, the half-health cost takes all that is left.
		player().setHealth(10);
		int mark = messageMark();
		cast("slot_ad", "shaman_hat", 'X');
		run("tick 10");
		// The results are captured before respawning, and the respawn runs before the assertions,
		// so a failing assert still leaves a living player for later tests.
		boolean dead = !player().isAlive();
		List<String> said = messagesFrom(mark);
		run("respawn");
		assertTrue(dead);
		assertTrue(said.contains("§cPlayer died by cursed ritual"), said.toString());
	}

	@Test
	void shennongHornFieldSlowsThenRootsTheEnemiesInIt() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_ad", "shennong_horn", 'X');
		run("tick 4");
		// For the first ticks the field only slows (amplifier 1); the root comes after a further
		// 60 ticks.
		assertEquals(1, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		run("tick 60");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_ROOT));
		run("tick 140"); // the field ends, so it touches no later test
	}

	@Test
	void safetyArmorPushesTheAttackerAway() {
		wear("slot_asd", "safety_armor");
		run("tick 201");
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 4);
		assertTrue(zombie.getDeltaMovement().z > 0, zombie.getDeltaMovement().toString()); // the zombie stands at +Z, so away is +Z
	}

	@Test
	void safetyHelmTakenOffDuringItsImmunityWorksAgainWhenPutBackOn() {
		wear("slot_ad", "safety_helm");
		run("tick 205");
		assertTrue(data().getInt("sh_active_timer") > 0);
		// The helm comes off while its immunity timer is still running.
		takeOff("slot_ad");
		run("tick 2");
		wear("slot_ad", "safety_helm");
		run("tick 205");
		// After the helm is put back on, another full 205-tick cycle starts the timer again.
		assertTrue(data().getInt("sh_active_timer") > 0);
	}
}
