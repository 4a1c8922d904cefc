/*
 * Tests the Sith, Size Bag, Slasher, Slime and Soul Hat gear by casting them at mobs placed ahead
 * of the player, then reading hurt state, effects, positions and the cooldown keys in persistent
 * data. For the Slime Orb, the test also reads the client camera. The toggled skills are cast,
 * then after 25 ticks the same key is pressed again, and the test checks that the second press
 * ends the form and starts the cooldown.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.SlimeEntitySummonEntity;
import net.mcreator.lostsagaitem.entity.SoulCloneEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The Sith, Size Bag, Slasher, Slime and Soul Hat gear, and the slime form's client camera. */
class SithToSoulGearTest extends GameTestBase {
	@Test
	void sithCostumeSaberDragsTheMobAndBlowsUp() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_asd", "sith_costume", 'Z');
		run("tick 40");
		assertTrue(hurt(zombie));
		// The zombie started 4 blocks ahead and must end past 5.
		assertTrue(zombie.getZ() > 5, "z " + zombie.getZ()); // carried along the throw
		assertTrue(data().getInt("SithCostume_CD") > 0);
	}

	@Test
	void sithHelmSaberCutsTheTargetThenJumpsToTheNext() {
		LivingEntity first = stillMob("zombie", 6);
		// A second zombie gives the saber a next target to jump to.
		LivingEntity second = (LivingEntity) spawn("minecraft:zombie", 4, 0, 6);
		cast("slot_ad", "sith_helm", 'X');
		run("tick 100");
		assertTrue(hurt(first));
		assertTrue(hurt(second));
	}

	@Test
	void sizeBagOrbResizesTheMobsWhereItLands() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_as", "size_bag", 'C');
		run("tick 30");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_SIZE));
		assertTrue(data().getInt("SizeBag_CD") > 0);
	}

	@Test
	void slasherMaskDiscFliesOutAndCutsTheMobOnItsWay() {
		LivingEntity zombie = mobAhead("zombie", 5); // a mob with its own movement, so the disc drags it along
		cast("slot_ad", "slasher_mask", 'X');
		assertTrue(within(40, () -> hurt(zombie)));
		assertTrue(data().getInt("SlasherMask_CD") > 0);
	}

	@Test
	void slasherSignBladeHoldsAndCutsTheMob() {
		LivingEntity zombie = stillMob("zombie", 4);
		cast("slot_as", "slasher_sign", 'C');
		run("tick 25");
		assertTrue(hurt(zombie));
		// The blade holds the mob with amplifier 9 slowness.
		assertEquals(9, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void slimeCostumeBigSlimeFallsSplitsAndMarksTheMob() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_asd", "slime_costume", 'Z');
		assertTrue(within(200, () -> zombie.getPersistentData().getInt("SlimeCostumeMarkCount") > 0)); // the minis hop over to it
		assertTrue(within(160, () -> !zombie.getPersistentData().contains("SlimeCostumeMarkTicks"))); // five seconds after the last mark
		// Either check passes, because the mob may be caught mid-flight or already above the floor
		// at 64.
		assertTrue(zombie.getDeltaMovement().y > 1 || zombie.getY() > 66, "launched: " + zombie.getDeltaMovement());
		assertTrue(data().getInt("SlimeCostume_CD") > 0);
	}

	@Test
	void slimeHatSummonsAGuardSlimeAhead() {
		cast("slot_ad", "slime_hat", 'X');
		var slimes = near(SlimeEntitySummonEntity.class, 6);
		assertEquals(1, slimes.size());
		assertEquals(player().getUUID(), slimes.get(0).getPersistentData().getUUID("SummonMasterUUID"));
		// The life counter is read just after summoning, so a value above 390 allows a few ticks
		// of countdown.
		assertTrue(slimes.get(0).getPersistentData().getInt("SlimeLife") > 390);
		assertTrue(data().getInt("SlimeHat_CD") > 0);
	}

	@Test
	void slimeOrbTurnsThePlayerIntoAnUnhurtableSlimeUntilCancelled() {
		cast("slot_as", "slime_orb", 'C');
		assertTrue(data().getBoolean("SlimeOrbActive"));
		// The form puts the player on a vehicle tagged SlimeOrbLiquid.
		assertTrue(player().getVehicle() != null && player().getVehicle().getTags().contains("SlimeOrbLiquid"));
		assertTrue(player().isInvisible());
		player().hurt(level().damageSources().generic(), 5);
		// Generic damage leaves health at its maximum while the form lasts.
		assertEquals(player().getMaxHealth(), player().getHealth());
		// The 25 ticks let the press window pass, so the cancelling press is not dropped.
		run("tick 25");
		pressSkill('C');
		assertFalse(data().getBoolean("SlimeOrbActive"));
		assertTrue(data().getInt("SlimeOrb_CD") > 0);
	}

	@Test
	void slimeFormForcesTheCameraBehindThePlayerAndGivesItBack() {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.options.setCameraType(CameraType.FIRST_PERSON);
		cast("slot_as", "slime_orb", 'C');
		run("tick 1");
		// One tick after the cast, the form has forced the camera behind the player.
		assertEquals(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
		run("tick 25");
		pressSkill('C');
		run("tick 2");
		// Ending the form gives back the first-person view the test set first.
		assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
	}

	@Test
	void soulHatLeavesACloneAndTheSecondPressBringsThePlayerBack() {
		cast("slot_ad", "soul_hat", 'X');
		assertTrue(data().getBoolean("SoulHatActive"));
		assertEquals(1, near(SoulCloneEntity.class, 6).size());
		// The player moves from z 0.5 to about 3.5 and leaves the clone behind.
		assertEquals(3.5, player().getZ(), 0.2);
		run("tick 25");
		pressSkill('X');
		assertFalse(data().getBoolean("SoulHatActive"));
		// The second press puts the player back at the start, z 0.5.
		assertEquals(0.5, player().getZ(), 0.2);
		assertTrue(near(SoulCloneEntity.class, 6).isEmpty());
		assertTrue(data().getInt("SoulHat_CD") > 0);
	}

	@Test
	void soulHatGhostSurvivesALethalHitByGoingBack() {
		cast("slot_ad", "soul_hat", 'X');
		// A lethal hit while the ghost is out sends the player back alive instead of killing them.
		player().hurt(level().damageSources().generic(), 100);
		assertTrue(player().isAlive());
		assertFalse(data().getBoolean("SoulHatActive"));
		assertEquals(0.5, player().getZ(), 0.2);
	}
}
