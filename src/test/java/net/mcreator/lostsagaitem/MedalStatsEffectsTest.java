/*
 * Checks medal stat bonuses, effect medals and the behaviour of single medals. Stat checks read an
 * attribute before the medal is worn, after one tick wearing it and after one tick without it, so
 * each bonus must be applied and also fully taken back. The attribute helper maps the CSV stat
 * names to attribute holders. The test that changes the day time puts it back in a finally block.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Medal stats, the cowboy, alchemist, effect, justice, mutant, magnet medals and the exclusive-medal warning (floria: WorldLifeTest). */
class MedalStatsEffectsTest extends GameTestBase {
	/**
	 * Maps a CSV stat name to its attribute holder; an unknown name throws
	 * IllegalArgumentException, which fails that row.
	 */
	static Holder<Attribute> attribute(String name) {
		// Suppliers let the mod's holder lookups and the vanilla constants share one switch type,
		// and nothing is looked up until get is called.
		Supplier<Holder<Attribute>> holder = switch (name) {
			case "attack_skill" -> LostSagaAttributeAccess::attackSkillHolder;
			case "gauge" -> LostSagaAttributeAccess::gaugeHolder;
			case "speed" -> () -> Attributes.MOVEMENT_SPEED;
			case "fall" -> () -> Attributes.FALL_DAMAGE_MULTIPLIER;
			case "knockback" -> () -> Attributes.KNOCKBACK_RESISTANCE;
			case "health" -> () -> Attributes.MAX_HEALTH;
			default -> throw new IllegalArgumentException(name);
		};
		return holder.get();
	}

	/**
	 * A medal's stat, as a player tick writes it while the medal is worn. One row for each way the stats are
	 * written: a panel attribute, the gauge tier, the dexterity cut, the summed vanilla stats and the knockback.
	 */
	@ParameterizedTest
	@CsvSource({
			"medal_attack, attack_skill, 30",
			"medal_gauge_3, gauge, 3",
			"medal_dexterity, fall, -0.3",
			"medal_arthur, knockback, 0.5",
			"medal_devk, health, 20" })
	void aWornMedalAddsItsStat(String medal, String stat, double delta) {
		// The value is read before wearing, so the delta is measured against whatever the player
		// already has.
		double before = player().getAttributeValue(attribute(stat));
		wear("slot_medal", medal);
		run("tick 1");
		// Worked for the dexterity row: a fall damage multiplier of 1 must become 0.7.
		assertEquals(before + delta, player().getAttributeValue(attribute(stat)), 0.001, medal);
		takeOff("slot_medal");
		run("tick 1");
		// After removal the stat must return exactly to its earlier value, so any bonus left
		// behind fails here.
		assertEquals(before, player().getAttributeValue(attribute(stat)), 0.001, medal);
	}

	@Test
	void aSpeedMedalMultipliesTheTotalSpeed() {
		double before = player().getAttributeValue(Attributes.MOVEMENT_SPEED);
		wear("slot_medal", "medal_speed");
		run("tick 1");
		// The bonus multiplies rather than adds: a base speed of 0.1 must read 0.13.
		assertEquals(before * 1.3, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001);
	}

	@Test
	void theLuciferMedalStrengthensOnlyAtNight() {
		wear("slot_medal", "medal_lucifer");
		long time = level().getDayTime();
		try {
			// In day time, 6000 is noon and 18000 is midnight.
			level().setDayTime(6000);
			run("tick 1");
			double day = LostSagaAttributeAccess.attackSkill(player());
			level().setDayTime(18000);
			run("tick 1");
			// The night reading must be the day reading plus 30 attack skill.
			assertEquals(day + 30, LostSagaAttributeAccess.attackSkill(player()), 0.001);
		} finally {
			// Restores the day time so that other tests do not run at night.
			level().setDayTime(time);
		}
	}

	@Test
	void theCowboyTamesAnAnimalWithATouchAndSpeedsUpItsPets() {
		wear("slot_medal", "medal_cowboy");
		TamableAnimal wolf = (TamableAnimal) spawn("minecraft:wolf", 0, 0, 2);
		double speed = wolf.getAttributeValue(Attributes.MOVEMENT_SPEED);
		// Touching an untamed wolf must succeed and tame it to the player.
		assertTrue(rightClick(wolf).endsWith(": SUCCESS"));
		assertTrue(wolf.isOwnedBy(player()));
		run("tick 1");
		// Worked: a wolf's 0.3 speed becomes 0.45.
		assertEquals(speed * 1.5, wolf.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001);
	}

	@Test
	void theAlchemistMedalDoublesAGoodEffectButNotABadOne() {
		wear("slot_medal", "medal_alc");
		player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0));
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
		run("tick 1");
		// Speed's 100 ticks must end up past 190, which is doubled to 200 less the ticks that have
		// passed.
		assertTrue(player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration() > 190);
		// Poison keeps its own length and only counts down.
		assertTrue(player().getEffect(MobEffects.POISON).getDuration() < 100);
	}

	@Test
	void effectMedalsGiveTheirEffectAndTakeItBackWhenRemoved() {
		wear("slot_medal", "medal_fenrir");
		run("tick 1");
		assertTrue(player().hasEffect(MobEffects.NIGHT_VISION));
		takeOff("slot_medal");
		run("tick 1");
		assertFalse(player().hasEffect(MobEffects.NIGHT_VISION));
	}

	@Test
	void immunityMedalsClearTheirEffects() {
		wear("slot_medal", "medal_chemical");
		secondMedal("medal_ice_mage");
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
		player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
		run("tick 1");
		assertFalse(player().hasEffect(MobEffects.POISON));
		// Slowness at amplifier 2 is cleared as well.
		assertFalse(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3)); // too strong for the ice mage
		run("tick 1");
		assertTrue(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}

	@Test
	void theMinerMedalHalvesExplosionsAndTheFireMageIgnoresFire() {
		wear("slot_medal", "medal_miner");
		secondMedal("medal_firemage");
		player().hurt(level().damageSources().explosion(null), 8);
		// Worked: the 8-damage explosion is halved to 4, leaving 20 - 4 = 16.
		assertEquals(16, player().getHealth(), 0.01);
		// Clearing the invulnerability frames lets the fire hit be applied, so unchanged health
		// shows the medal blocked it rather than the frames.
		player().invulnerableTime = 0;
		player().hurt(level().damageSources().onFire(), 4);
		// The fire damage must take nothing.
		assertEquals(16, player().getHealth(), 0.01);
	}

	@Test
	void theJusticeMedalShortensAShieldCooldownOnce() {
		wear("slot_medal", "medal_justice");
		run("equip offhand minecraft:shield");
		player().getCooldowns().addCooldown(Items.SHIELD, 100); // as a disabling axe hit does
		run("tick 45");
		// The 100-tick cooldown must still be on at tick 45 and gone by tick 55, so it was
		// shortened once to somewhere in between.
		assertTrue(player().getCooldowns().isOnCooldown(Items.SHIELD), "replaced once, not every tick");
		run("tick 10");
		assertFalse(player().getCooldowns().isOnCooldown(Items.SHIELD));
	}

	@Test
	void theMutantMedalClimbsAWallInTheAir() {
		wear("slot_medal", "medal_mutant");
		// A column of netherrack from y 64 to 70, one block along x.
		for (int y = 64; y <= 70; y++)
			place("minecraft:netherrack", 1, y, 0);
		run("turn -90"); // facing the wall
		run("hold key.forward");
		run("hold key.jump");
		// Fifteen ticks of pressing forward and jump against the wall.
		run("tick 15");
		run("release all");
		assertTrue(player().getY() > 66, "y " + player().getY()); // a jump alone goes 1.25 high
	}

	@Test
	void theMagnetMedalTogglesOnSneakAndPullsDrops() {
		wear("slot_medal", "medal_magnet");
		// The drop lies at 20, 64, 20, well outside the player's pickup reach.
		ItemEntity drop = new ItemEntity(level(), 20, 64, 20, new ItemStack(Items.IRON_PICKAXE));
		level().addFreshEntity(drop);
		int mark = messageMark();
		run("hold key.sneak");
		run("tick 2");
		run("release key.sneak");
		assertTrue(messagesFrom(mark).contains("§aMagnet ON"));
		// After the 2 ticks the drop must be beside the player or already picked up.
		assertTrue(drop.distanceTo(player()) < 2 || drop.isRemoved());
	}

	@Test
	void twoGaugeMedalsAreWarnedAbout() {
		wear("slot_medal", "medal_gauge_1");
		secondMedal("medal_gauge_2");
		int mark = messageMark();
		run("tick 1");
		// Only one gauge medal is allowed at a time.
		assertTrue(messagesFrom(mark).contains("§c[!] Exclusive medal conflict. Use only one."));
		assertEquals(12, LostSagaGaugeHandler.getMaxGauge(player()), 0.001); // the best tier only
	}
}
