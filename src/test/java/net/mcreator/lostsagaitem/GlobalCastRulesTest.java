/*
 * Checks the cast rules shared by all gear. Casting in the air is refused, a cast lock holds the
 * caster in place, and the HUD draws the set, key and cooldown. Crowd control blocks skills and
 * attacks, a cooldown or an empty gauge refuses a cast, levels scale cooldowns up to a clamp, and
 * medals change cooldowns and damage. Cooldown counters live in persistent data under per-gear
 * keys such as EarthMageHat_CD and are read in ticks. The bar shown on an item is rebuilt from
 * that counter at login.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The air-cast rule, cast lock, skill HUD and crowd control (the stun is
 * LaserToLilyGearTest's Lily Circlet test) and the rules the E–K
 * gear rests on: its own cooldown and gauge refusals, level scaling with its clamp, the cooldown reduction and
 * damage bonus of GlobalSkillDamageHelper, and the cooldown bar restored at login.
 */
class GlobalCastRulesTest extends GameTestBase {
	@Test
	void inTheAirOnlyGearOffTheAirCastListCasts() {
		wear("slot_as", "flamethrower");
		wear("slot_ad", "eclipse_hat");
		// A jump followed by two ticks leaves the player airborne when the skills are pressed.
		run("key key.jump");
		run("tick 2");
		int mark = messageMark();
		pressSkill('C');
		// Flamethrower on C is refused with a message and never becomes active, while Eclipse Hat
		// on X casts mid-air.
		assertTrue(messagesFrom(mark).contains("Cannot cast in air"));
		assertFalse(data().getBoolean("FlamethrowerActive"));
		pressSkill('X');
		assertTrue(data().getBoolean("EclipseHat_Active"));
	}

	@Test
	void castLockHoldsTheCasterInPlaceAndCancelsItsAttacks() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_asd", "earth_mage_robe", 'Z');
		// The cast lock works through a movement-speed modifier with this id, and it is checked
		// again once the lock ends.
		assertTrue(player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(ResourceLocation.parse("lost_saga_item:global_cast_lock_speed")));
		run("hold key.forward");
		run("tick 5");
		run("release key.forward");
		// Z stays at 0.5, the block centre, after five ticks of holding forward, so the lock
		// stopped all movement.
		assertEquals(0.5, player().getZ(), 0.01);
		float health = zombie.getHealth();
		// Clearing the zombie's hurt cooldown ensures that unchanged health means the attack was
		// cancelled, not absorbed by invulnerability frames.
		zombie.invulnerableTime = 0;
		run("attack nearest");
		assertEquals(health, zombie.getHealth());
		run("tick 15");
		// Fifteen ticks later the lock is over and the modifier has been removed.
		assertFalse(player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(ResourceLocation.parse("lost_saga_item:global_cast_lock_speed")));
	}

	@Test
	void hudShowsTheSetTheKeyBadgeAndTheCooldownSeconds() {
		cast("slot_ad", "earth_mage_hat", 'X');
		run("tick 1");
		List<String> drawn = drawn();
		assertTrue(drawn.contains("§lSET 1"), drawn.toString());
		assertTrue(drawn.contains("§lX"), drawn.toString());
		// "25" is the remaining Earth Mage Hat cooldown, drawn in whole seconds.
		assertTrue(drawn.contains("25"), drawn.toString());
	}

	@Test
	void aCrowdControlKeyFreezesThePlayersSkillsAndAttacksUntilItRunsOut() {
		data().putInt("WarHornStunTimer", 30); // what a War Horn blast leaves on its victims
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_ad", "earth_mage_hat", 'X');
		// A cooldown of 0 shows the cast was refused while the stun timer ran.
		assertEquals(0, data().getInt("EarthMageHat_CD"));
		zombie.invulnerableTime = 0;
		run("attack nearest");
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
		run("tick 30");
		// After 30 ticks the timer key is removed entirely, not merely left at zero.
		assertFalse(data().contains("WarHornStunTimer"));
		pressSkill('X');
		// With the timer gone, the same key now casts and starts the cooldown.
		assertTrue(data().getInt("EarthMageHat_CD") > 0);
	}

	@Test
	void aCrowdControlledMobDealsNoDamage() {
		LivingEntity zombie = stillMob("zombie", 2);
		zombie.getPersistentData().putInt("WarHornStunTimer", 40);
		player().hurt(level().damageSources().mobAttack(zombie), 4); // the host's damage entry point: the zombie hits
		// Full health shows the stunned mob's hit dealt nothing.
		assertEquals(player().getMaxHealth(), player().getHealth());
	}

	@Test
	void gearOnItsOwnCooldownRefusesAndSpendsNoGauge() {
		cast("slot_ad", "elaim_ears", 'X');
		run("tick 40");
		double gauge = gauge();
		// Forty ticks after the cast, the cooldown is still running when the key is pressed again.
		int cd = data().getInt("ElaimEars_CD");
		pressSkill('X');
		assertEquals(gauge, gauge(), 0.001);
		// The counter only fell by 2 during the press, so the refusal neither reset nor extended
		// it.
		assertEquals(cd - 2, data().getInt("ElaimEars_CD"));
	}

	@Test
	void gearWithTooLittleGaugeDoesNotCast() {
		emptyGauge();
		wear("slot_ad", "elaim_ears");
		pressSkill('X');
		assertEquals(0, data().getInt("ElaimEars_CD"));
		// TsunamiDelay also stays 0, so no delayed part of the skill was scheduled.
		assertEquals(0, data().getInt("TsunamiDelay"));
	}

	@Test
	void gearLevelShortensTheCooldownUpToLevel30() {
		wearAt("slot_ad", "earth_mage_hat", 99, 0);
		pressSkill('X');
		// Level 99 yields about 300 ticks, and further levels past the clamp shorten nothing more.
		assertEquals(300, data().getInt("EarthMageHat_CD"), 2);
	}

	@Test
	void aCooldownMedalShortensTheHelmetCooldown() {
		wear("slot_medal", "medal_helm_cd");
		cast("slot_ad", "earth_mage_hat", 'X');
		// With the cooldown medal equipped, the helmet's cooldown comes out near 350 ticks.
		assertEquals(350, data().getInt("EarthMageHat_CD"), 2);
	}

	@Test
	void anAttackMedalRaisesSkillDamage() {
		wear("slot_medal", "medal_attack");
		cast("slot_ad", "eclipse_hat", 'X');
		// Eclipse_Dmg holds the damage computed for the cast, 13 with the attack medal.
		assertEquals(13, data().getFloat("Eclipse_Dmg"), 0.01);
	}

	@Test
	void loginRestoresTheCooldownBarFromTheSavedCounter() {
		cast("slot_ad", "earth_mage_hat", 'X');
		run("relog");
		// After relogging, the item's cooldown bar shows again, rebuilt from the saved
		// EarthMageHat_CD counter.
		assertTrue(player().getCooldowns().isOnCooldown(item("earth_mage_hat")));
	}

	@Test
	void anItemDroppedWhileCastLockedStaysInTheInventory() {
		run("give minecraft:bread");
		cast("slot_asd", "earth_mage_robe", 'Z');
		run("drop");
		// The drop during the cast lock is cancelled, so the bread stays in the inventory.
		assertEquals(1, player().getInventory().countItem(Items.BREAD));
	}
}
