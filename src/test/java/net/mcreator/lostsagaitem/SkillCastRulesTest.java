package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.Test;

/**
 * The rules the A–D skill jobs rest on, through a key press as SkillRouter routes it: gauge and
 * cooldown refusals, crowd control and escape gear, the throttle and cast lock, the active gear set
 * and level scaling. (The air-cast list and a crowd-control refusal are GlobalCastRulesTest's.)
 */
class SkillCastRulesTest extends GameTestBase {
	/** A refused cast also brings none of what a landed one does: no skill icon, no quest count, no cast lock. */
	@Test
	void aCastWithTooLittleGaugeIsRefusedWithAMessageAndBringsNothing() {
		wear("slot_asd", "berserk_armor");
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(2);
		int mark = messageMark();
		pressSkill('Z');
		assertFalse(raging());
		assertTrue(messagesFrom(mark).contains("§c[!] Not enough Gauge! Need 3"));
		assertEquals(0, player().getPersistentData().getInt("BerserkArmor_CD"));
		assertTrue(tagged("ls_skill_icon", 12).isEmpty());
		assertEquals(0, LostSagaQuestData.get(player()).getInt("Quest_UseArmorSkill"));
		assertFalse(LostSagaCastLockHandler.isLocked(player()));
	}

	@Test
	void aCastOnCooldownIsRefusedAndSpendsNoGauge() {
		wear("slot_asd", "berserk_armor");
		pressSkill('Z');
		player().removeAllEffects();
		run("tick 40");
		double gauge = gauge();
		pressSkill('Z');
		assertFalse(raging());
		assertEquals(gauge, gauge(), 0.001);
	}

	@Test
	void aStunEffectRefusesTheKey() {
		wear("slot_asd", "berserk_armor");
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0));
		pressSkill('Z');
		assertFalse(raging());
	}

	@Test
	void aCounterSkillCastsThroughCrowdControlAndClearsIt() {
		wear("slot_asd", "berserk_armor");
		GlobalCrowdControlHandler.applyTotalStun(player(), 100, "test");
		pressSkill('Z');
		assertTrue(raging());
		assertFalse(GlobalCrowdControlHandler.cannotCast(player()));
	}

	@Test
	void escapeGearCastsWhileStunnedAndShakesTheStunOff() {
		wear("slot_ad", "alter_ego_circlet");
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100, 0));
		pressSkill('X');
		assertTrue(player().getPersistentData().getInt("AlterEgoCirclet_CD") > 0);
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
	}

	@Test
	void aPressWithinTwentyTicksOfTheLastIsDropped() {
		wear("slot_asd", "berserk_armor");
		pressSkill('X'); // no helmet worn: nothing casts, but the press starts the 20-tick window
		pressSkill('Z');
		assertFalse(raging());
		run("tick 20");
		pressSkill('Z');
		assertTrue(raging());
	}

	@Test
	void anotherKeyDuringALongCastLockIsRefused() {
		wear("slot_asd", "berserk_armor");
		wear("slot_ad", "ancient_helm");
		pressSkill('X'); // the helm's 24-tick wind-up locks the caster
		run("tick 19");
		pressSkill('Z');
		assertFalse(raging());
	}

	@Test
	void onlyTheActiveGearSetCasts() {
		wear("slot_asd", "berserk_armor"); // set 1
		unlockSecondSet();
		run("key Swap to Set 02");
		run("tick 2");
		pressSkill('Z');
		assertFalse(raging());
		run("key Swap to Set 01");
		run("tick 20");
		pressSkill('Z');
		assertTrue(raging());
	}

	@Test
	void theArthurCloakMenuSwallowsEveryOtherKey() {
		wear("slot_as", "arthur_cloak");
		wear("slot_asd", "berserk_armor");
		pressSkill('C');
		run("tick 40");
		pressSkill('Z');
		assertFalse(raging());
	}

	@Test
	void gearLevelScalesDurationAndCooldownAndLevelZeroCountsAsOne() {
		wearAt("slot_asd", "berserk_armor", 30, 0);
		pressSkill('Z');
		assertEquals(600, player().getEffect(LostSagaItemModMobEffects.NEW_BERSERK).getDuration(), 3);
		assertEquals(300, player().getPersistentData().getInt("BerserkArmor_CD"), 3);
		run("tick 300"); // the cooldown counts down to a new cast
		player().removeAllEffects();
		wearAt("slot_asd", "berserk_armor", 0, 0);
		run("tick 40");
		pressSkill('Z');
		assertEquals(200, player().getEffect(LostSagaItemModMobEffects.NEW_BERSERK).getDuration(), 3);
		assertEquals(600, player().getPersistentData().getInt("BerserkArmor_CD"), 3);
	}
}
