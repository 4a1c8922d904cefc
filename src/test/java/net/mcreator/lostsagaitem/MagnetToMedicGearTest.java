/*
 * Checks the Magnet, Mutant Mask, Mechanical Armor, Medic, Magic Sword and Maid Broom gear through
 * the GameTestBase helpers. Each test equips or holds one item and triggers it with a skill key or
 * a scripted input passed to run. It then advances the world with tick commands and reads mob
 * health, effects, player position, cooldowns and the integer keys the gear writes into the
 * player's data. The tick counts are part of each check, so changing a skill's delay or cooldown
 * length changes the ticks these tests need.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.MechanicalSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Magnet gear, Mutant Mask, Mechanical Armor, the Medic gear, Magic Sword, Maid Broom. */
class MagnetToMedicGearTest extends GameTestBase {
	@Test
	void magnetArmorBurstsThenPulsesItsField() {
		wear("slot_asd", "magnet_armor");
		LivingEntity zombie = stillMob("zombie", 2);
		pressSkill('Z');
		assertEquals(7, gauge(), 0.001);
		// The cooldown is read straight after the press; the tolerance of 3 lets the stored count
		// be up to three ticks away from 600.
		assertEquals(600, data().getInt("MagArmor_CD"), 3);
		run("tick 20");
		float afterBurst = zombie.getHealth();
		// A zombie starts at 20 health, so a 5-damage burst leaves 15; the 0.2 slack covers the
		// small cut from the zombie's armor.
		assertTrue(afterBurst <= 15.2, "health " + afterBurst); // the 5-damage burst at level 1
		// The zombie is placed at a fixed spot after the burst, so the next 40 ticks measure only
		// the pulses, counted from afterBurst.
		zombie.teleportTo(0.5, 64, 3.5);
		run("tick 40");
		assertTrue(zombie.getHealth() <= afterBurst - 4.8, "health " + zombie.getHealth()); // and the aura's pulses
	}

	@Test
	void magnetHelmetMarksAndSlowsEverythingAround() {
		wear("slot_ad", "magnet_helmet");
		LivingEntity zombie = stillMob("zombie", 4);
		pressSkill('X');
		assertTrue(data().getInt("MagHelm_CD") > 0);
		run("tick 20");
		// Worked: 20 - 10 = 10, and the zombie's 2 armor cuts a 10-damage hit by about 1.6
		// percent, which leaves about 10.16, inside the 0.3 tolerance.
		assertEquals(10, zombie.getHealth(), 0.3); // 10 damage at level 1, less the zombie's armor
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_MAGNET));
		// The mark must come with slowness at exactly amplifier 255, not just any slowness.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void magnetWingThrowsNearTargetsAwayAndPullsFarOnesIn() {
		wear("slot_as", "magnet_wing");
		LivingEntity near = mobAhead("zombie", 2);
		LivingEntity far = mobAhead("zombie", 7);
		pressSkill('C');
		run("tick 14");
		// The near zombie stands 2 ahead and the far one 7 ahead, so one press must reach both
		// distances.
		assertTrue(hurt(near) && hurt(far));
		assertTrue(((Mob) far).isNoAi(), "a frozen mob loses its AI");
		assertEquals(255, far.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		// Positive z is away from the player here and negative z is toward it, so the two signs
		// tell the throw from the pull.
		assertTrue(near.getDeltaMovement().z > 1, "thrown away: " + near.getDeltaMovement());
		assertTrue(far.getDeltaMovement().z < -1, "pulled in: " + far.getDeltaMovement());
	}

	@Test
	void mutantMaskChargesThenDashesAndHitsTheArea() {
		wear("slot_ad", "mask_mutant");
		LivingEntity zombie = stillMob("zombie", 6);
		pressSkill('X');
		assertEquals(9, gauge(), 0.001);
		assertTrue(data().getInt("MaskCD") > 0);
		run("tick 20");
		// The dash must carry the player past z 3, toward the zombie placed 6 ahead.
		assertTrue(player().getZ() > 3, "z " + player().getZ());
		assertTrue(hurt(zombie));
		// MaskState back at 0 shows that the charge and the dash both finished within the 20
		// ticks.
		assertEquals(0, data().getInt("MaskState"));
	}

	@Test
	void mechanicalArmorTurretsShootANearbyMob() {
		wear("slot_asd", "mechanical_armor");
		LivingEntity zombie = stillMob("zombie", 6);
		pressSkill('Z');
		// The turret appears on the press itself, within 8 blocks.
		assertFalse(near(MechanicalSummonEntity.class, 8).isEmpty());
		assertTrue(data().getInt("MechanicalArmor_CD") > 0);
		run("tick 100");
		assertTrue(hurt(zombie));
	}

	@Test
	void medicHelmHealsOverTime() {
		wear("slot_ad", "medic_helm");
		// Vanilla natural regeneration needs a food level of at least 18, so 17 keeps it from
		// adding health that the assertion would count.
		player().getFoodData().setFoodLevel(17); // no natural regeneration
		player().setHealth(5);
		pressSkill('X');
		// 200 ticks spans five heals 40 ticks apart.
		assertEquals(200, data().getInt("MedicHelm_HealTicks"), 3);
		run("tick 45");
		// Worked: each heal gives 4 health, one lands on the press and one at tick 40, so 5 + 4 +
		// 4 = 13 after 45 ticks; the next heal would come only at tick 80.
		assertEquals(13, player().getHealth(), 0.1); // 20 HP in five heals, one at once and then one each 40 ticks
	}

	@Test
	void medicHelmAtEvolutionThreeHealsAtOnce() {
		wearAt("slot_ad", "medic_helm", 1, 3);
		player().setHealth(5);
		pressSkill('X');
		run("tick 1");
		// At this evolution the whole heal lands within one tick, from 5 straight to the full 20.
		assertEquals(20, player().getHealth(), 0.1);
	}

	@Test
	void medicJetpackCleansesLaunchesAndSavesFromTheFall() {
		wear("slot_as", "medic_jetpack");
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		player().igniteForSeconds(5);
		pressSkill('C');
		// Poison and fire are cleared by the press itself, before any tick runs.
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertFalse(player().isOnFire());
		run("tick 10");
		assertTrue(player().getY() > 66, "y " + player().getY());
		float health = player().getHealth();
		player().hurt(level().damageSources().fall(), 6); // a landing, through the host's damage entry point
		// The fall hit comes while the flight is active and must not lower health at all.
		assertEquals(health, player().getHealth());
		run("tick 20");
		pressSkill('C'); // a second press ends the flight
		assertEquals(0, data().getInt("MedicJetpackActiveTicks"));
		// Ending the flight both zeroes the active tick count and starts the item cooldown.
		assertTrue(player().getCooldowns().isOnCooldown(item("medic_jetpack")));
		assertFalse(player().getAbilities().flying);
	}

	@Test
	void magicSwordRightClickCyclesTheElementAndIceHitsSlow() {
		hold("magic_sword");
		int mark = messageMark();
		run("use");
		run("use");
		// Two uses step through the element order, LIGHT and then ICE, and each use sends its type
		// message.
		assertTrue(messagesFrom(mark).containsAll(java.util.List.of("§7[Sword Type: §fLIGHT§7]", "§7[Sword Type: §bICE§7]")));
		assertEquals(8, gauge(), 0.001);
		LivingEntity zombie = stillMob("zombie", 2);
		run("tick 20");
		// The attack comes while ICE is the selected type, and that is what adds the slowness.
		run("attack " + zombie.getId());
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
	}

	@Test
	void aWeaponUseWithTooLittleGaugeIsRefusedAndChangesNothing() {
		ItemStack sword = hold("magic_sword");
		// 0.5 is below the 1 gauge that the refusal message asks for.
		player().getAttribute(LostSagaGaugeHandler.CURRENT_GAUGE_HOLDER).setBaseValue(0.5);
		int mark = messageMark();
		run("use");
		assertTrue(messagesFrom(mark).contains("§c[!] Not enough Gauge! Need 1"));
		// A refused use must leave the sword without a MagicSword_Type entry, whether or not it
		// has custom data at all.
		assertFalse(sword.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA) && sword.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().contains("MagicSword_Type"));
	}

	@Test
	void maidBroomSweepsForwardWhileHeldAndCoolsDownAfter() {
		hold("maid_broom");
		LivingEntity zombie = stillMob("zombie", 5);
		run("tick 1");
		run("hold right");
		run("tick 1");
		assertEquals(7, gauge(), 0.001);
		run("tick 15");
		assertTrue(player().getZ() > 3, "z " + player().getZ());
		// A zombie's 20 health less the 4-damage hit is 16; the 0.2 slack covers the armor's small
		// cut.
		assertTrue(zombie.getHealth() <= 16.2, "health " + zombie.getHealth()); // the dash's 4-damage hit at level 1
		run("release right");
		run("tick 2");
		// The cooldown starts only after the button is released, two ticks later here.
		assertTrue(player().getCooldowns().isOnCooldown(item("maid_broom")));
	}

	@Test
	void medicWeaponLeftClickStabsThroughALine() {
		hold("medic_weapon");
		LivingEntity first = stillMob("zombie", 2);
		// The second zombie stands 1.5 behind the first on the same line, so one attack on the
		// first hurting both shows that the stab passes through.
		LivingEntity second = stillMob("zombie", 3.5);
		run("attack " + first.getId());
		assertTrue(hurt(first) && hurt(second));
		// The left-click cooldown must be exactly 30, with no tolerance, because it is read
		// straight after the attack.
		assertEquals(30, data().getInt("MedicWeapon_LCD"));
	}

	@Test
	void medicWeaponHeldOnAnAllyHealsItAfterRelease() {
		TamableAnimal wolf = (TamableAnimal) spawn("minecraft:wolf", 0, 0, 2);
		// With no AI the wolf stays where it spawned, under the player's gaze.
		wolf.setNoAi(true);
		wolf.tame(player());
		wolf.setHealth(2);
		run("turn 0 30"); // looking down at the wolf
		hold("medic_weapon");
		run("hold right");
		run("tick 3");
		// Glowing marks the wolf as the targeted ally while the button is held.
		assertTrue(wolf.hasEffect(MobEffects.GLOWING));
		run("release right");
		run("tick 61");
		// The heal lands within 61 ticks of the release, and the cooldown has started by then.
		assertTrue(wolf.getHealth() > 2);
		assertTrue(player().getCooldowns().isOnCooldown(item("medic_weapon")));
	}
}
