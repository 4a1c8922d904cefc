/*
 * Checks the shared rules the skill handlers depend on by driving the server through the
 * GameTestBase commands and reading back the player's attributes, persistent data and chat
 * messages. The gauge tests set the CURRENT_GAUGE_HOLDER attribute directly and count ticks; the
 * lock, defense and friendly-fire tests compare health before and after a cast or hit; the
 * achievement tests give items or kill a boss, then look for the LSA_ flags and the announcement
 * text after a message mark.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/**
 * The systems every skill rests on: the skill gauge, the hard-cast lock, the cleanup at death,
 * real defense against skill damage, the friendly-fire guard, invisibility dropping aggro, and the
 * collection and boss achievements.
 */
class CoreRulesTest extends GameTestBase {
	@Test
	void theGaugeRefillsOnePointEachHundredTicksUpToItsMaximum() {
		// With no gear adding to it, the maximum gauge is 10.
		assertEquals(10, LostSagaGaugeHandler.getMaxGauge(player()), 0.001);
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(5);
		// From 5, one refill within the 102 ticks gives the 6 expected below.
		run("tick 102");
		assertEquals(6, gauge(), 0.001);
		// Starting at the maximum, the same wait must still read 10: the refill stops at the cap
		// instead of reaching 11.
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(10);
		run("tick 102");
		assertEquals(10, gauge(), 0.001);
	}

	@Test
	void spendingGaugeStampsTheLastSkillCastTick() {
		wear("slot_ad", "magnet_helmet");
		pressSkill('X');
		// A delta of 2 lets the stamped tick fall a tick or two before the current game time.
		assertEquals(level().getGameTime(), data().getLong("LS_LastSkillCastTick"), 2);
	}

	@Test
	void aLandedCastLocksThePlayerBrieflyAndRefusesOtherActions() {
		wear("slot_ad", "lightning_mage_hat"); // a cast with no wind-up timer of its own: the default lock
		pressSkill('X');
		assertTrue(LostSagaCastLockHandler.isLocked(player()));
		assertTrue(player().getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0);
		LivingEntity zombie = stillMob("zombie", 2);
		// While the lock holds, the attack is refused, which shows as the zombie keeping full
		// health.
		run("attack " + zombie.getId());
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
		// Twelve ticks outlast the default lock, after which movement returns and the same attack
		// lands.
		run("tick 12");
		assertFalse(LostSagaCastLockHandler.isLocked(player()));
		assertTrue(player().getAttributeValue(Attributes.MOVEMENT_SPEED) > 0);
		run("attack " + zombie.getId());
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
	}

	@Test
	void deathClearsEveryCastAndLockState() {
		wear("slot_ad", "laser_goggles");
		pressSkill('X');
		assertTrue(data().getBoolean("LaserActive"));
		data().putBoolean("MonkHat_Active", true); // a second helmet's stance at once, which one worn helmet cannot cast
		player().hurt(level().damageSources().generic(), 1000); // no line kills the player
		assertFalse(data().contains("LaserActive"));
		assertFalse(data().contains("MonkHat_Active"));
		// The cast lock key must be cleared at death as well as the skill flags.
		assertFalse(data().contains(LostSagaCastLockHandler.LOCK_KEY));
		run("respawn");
	}

	@Test
	void gearDefenseBecomesRealDefense() {
		// Gear defense 30 on the worn armor must show up as 30 real defense, both in persistent
		// data and through LostSagaAttributeAccess.
		wearAt("slot_asd", "magnet_armor", 30, 0);
		run("tick 2");
		assertEquals(30, data().getDouble("LostSagaRealDefense"), 0.001);
		assertEquals(30, LostSagaAttributeAccess.defense(player()), 0.001);
	}

	@Test
	void realDefenseCutsSkillDamageOnlyAndIsCappedAtEighty() {
		wear("slot_asd", "magnet_armor");
		LivingEntity plain = stillMob("zombie", 2);
		LivingEntity guarded = stillMob("zombie", -2);
		// The third zombie is teleported to x 2.5 so it stands in the burst alongside the others.
		LivingEntity capped = mobAhead("zombie", 0);
		((Mob) capped).setNoAi(true);
		capped.teleportTo(2.5, 64, 0.5);
		// Defense is written straight into each mob's persistent data: 50 on one, 100 on the
		// other, none on the plain zombie whose loss is the baseline.
		guarded.getPersistentData().putDouble("LostSagaRealDefense", 50);
		capped.getPersistentData().putDouble("LostSagaRealDefense", 100);
		pressSkill('Z');
		run("tick 19"); // the burst
		float lost = plain.getMaxHealth() - plain.getHealth();
		assertTrue(lost > 0);
		// 50 real defense lets half through: a baseline loss of 6 would become 3.
		assertEquals(lost * 0.5, guarded.getMaxHealth() - guarded.getHealth(), 0.05);
		// 100 is held to the cap of 80, so 20 percent gets through: a loss of 6 would become 1.2.
		assertEquals(lost * 0.2, capped.getMaxHealth() - capped.getHealth(), 0.05);
		// Cleared so the next hit is not absorbed by the hurt cooldown left from the burst.
		guarded.invulnerableTime = 0;
		float before = guarded.getHealth();
		guarded.hurt(level().damageSources().playerAttack(player()), 4); // a hit that is no skill
		// 4 becomes about 3.92, not 2, so real defense does not apply; the small cut matches the
		// zombie's vanilla armor, 4 times 0.984 being about 3.94.
		assertEquals(before - 3.92, guarded.getHealth(), 0.05);
	}

	@Test
	void damageFromTheVictimsOwnSummonIsCancelledAndTheSummonDropsItsMaster() {
		Mob wolf = (Mob) spawn("minecraft:wolf", 0, 0, 2);
		// The OwnerUUID key in the wolf's persistent data is all that links it to the player; the
		// wolf is not tamed the vanilla way.
		wolf.getPersistentData().putUUID("OwnerUUID", player().getUUID());
		player().hurt(level().damageSources().mobAttack(wolf), 5);
		// Full health shows the summon's hit was cancelled outright, not merely reduced.
		assertEquals(player().getMaxHealth(), player().getHealth());
		// The target is set by hand so the following tick must clear it.
		wolf.setTarget(player());
		run("tick 1");
		assertNull(wolf.getTarget());
	}

	@Test
	void invisibilityMakesMobsForgetThePlayer() {
		Mob zombie = (Mob) mobAhead("zombie", 4);
		zombie.setTarget(player());
		player().addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0));
		run("tick 1");
		assertNull(zombie.getTarget());
	}

	@Test
	void collectingTwentySevenArmorsEarnsTheArmorCollector() {
		run("give lost_saga_item:magnet_helmet");
		// Sorted ids make the same 27 armors be chosen on every run, whatever order the registry
		// streams them in.
		BuiltInRegistries.ITEM.stream().map(BuiltInRegistries.ITEM::getKey).filter(id -> id.getNamespace().equals("lost_saga_item") && id.getPath().endsWith("_armor"))
				.sorted().limit(27).forEach(id -> run("give " + id));
		int mark = messageMark();
		run("tick 100");
		// Type 8 is the NBT string tag type, so the list reads back item ids as strings.
		ListTag collected = data().getList("LSA_Collected", 8);
		assertTrue(collected.contains(net.minecraft.nbt.StringTag.valueOf("lost_saga_item:magnet_helmet")));
		assertTrue(data().getBoolean("LSA_Done_Armor"));
		assertTrue(messagesFrom(mark).contains("§e§lArmor Collector: §fCollect 27 Armor Gear"));
		// Only one helmet was given, so the helmet collection must stay unearned.
		assertFalse(data().getBoolean("LSA_Done_Helm"));
	}

	@Test
	void killingTheThunderbirdBossEarnsItsAchievement() {
		LivingEntity boss = (LivingEntity) spawn("lost_saga_item:mob_thunderbird", 0, 0, 4);
		run("tick 110"); // its descent, while it takes no hits
		int mark = messageMark();
		// Up to 20 tries, stopping once it dies; resetting invulnerableTime before each hit keeps
		// the hurt cooldown from absorbing it.
		for (int i = 0; i < 20 && boss.isAlive(); i++) {
			boss.invulnerableTime = 0;
			boss.hurt(level().damageSources().playerAttack(player()), 10000); // the player's killing blow
		}
		assertFalse(boss.isAlive());
		assertTrue(data().getBoolean("LSA_Done_Thunder"));
		assertTrue(messagesFrom(mark).contains("§e§lQ_Q: §fKill the Thunderbird Boss"));
	}
}
