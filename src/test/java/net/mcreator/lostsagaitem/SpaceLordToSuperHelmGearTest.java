/*
 * Tests the Space Lord Hat, the Stranger gear, the Succubus Costume and the Super Helm. Each test
 * either casts from a gear slot or holds the Stranger book and drives left, right and sneak clicks
 * through run, then reads persistent data, effects, cooldowns and mob state. The first-person
 * laser test posts hand-render events straight to the bus and reads whether they come back
 * cancelled. The tests that leave a laser running advance ticks at the end so it has finished
 * before the next test.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.SuperCanonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The Space Lord Hat, the Stranger gear (with the laser's first-person view), Succubus Costume and Super Helm. */
class SpaceLordToSuperHelmGearTest extends GameTestBase {
	@Test
	void spaceLordOrbHitsAndPinsTheMobAhead() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_ad", "space_lord_hat", 'X');
		assertTrue(within(60, () -> hurt(zombie)));
		// The orb pins the mob with amplifier 255 slowness.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(data().getInt("SpaceLord_CD") > 0);
	}

	@Test
	void strangerBookLeftClickShootsABurstOfThreeThenReloads() {
		hold("stranger_book");
		LivingEntity zombie = stillMob("zombie", 4);
		run("attack nearest");
		assertTrue(within(10, () -> hurt(zombie)));
		// Shots two and three are fired 7 ticks apart.
		for (int shot = 2; shot <= 3; shot++) {
			run("tick 7");
			run("attack nearest");
		}
		assertEquals(3, data().getInt("StrangerLClickBurstCount"));
		// After the third shot, the reload countdown is already above 30 ticks.
		assertTrue(data().getInt("StrangerLClickBurstCD") > 30);
		run("tick 7");
		run("attack nearest");
		assertEquals(3, data().getInt("StrangerLClickBurstCount")); // no fourth shot while reloading
	}

	@Test
	void strangerBookHeldRightClickFiresALaserUntilItsTimeRunsOut() {
		hold("stranger_book");
		LivingEntity zombie = stillMob("zombie", 10);
		run("hold right");
		run("tick 1");
		// State 1 means the laser is firing and carries its effect.
		assertEquals(1, data().getInt("StrangerState"));
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_STRANGER_LASER));
		assertTrue(within(40, () -> hurt(zombie)));
		run("tick 40");
		assertEquals(1, data().getInt("StrangerState")); // a let-go ends it at tick 40
		// After about 100 ticks in total, letting go ends the laser and puts the book on cooldown.
		run("tick 60");
		run("release right");
		assertEquals(0, data().getInt("StrangerState"));
		assertTrue(player().getCooldowns().isOnCooldown(item("stranger_book")));
	}

	@Test
	void strangerLaserInFirstPersonHidesTheOffhandAndTheCircle() {
		Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
		hold("stranger_book");
		run("use");
		run("tick 5");
		assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.OFF_HAND)).isCanceled()); // the hand renderer asks each frame
		assertFalse(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)).isCanceled());
		// The portal circle still exists but is invisible in first person.
		var circles = tagged("lost_saga_stranger_circle_portal", 6);
		assertFalse(circles.isEmpty());
		assertTrue(circles.get(0).isInvisible());
		// Lets the laser and its circle run out before the next test.
		run("tick 120");
	}

	@Test
	void strangerBookSneakClickTeleportsAndShakesOffTheMobsChasingThePlayer() {
		hold("stranger_book");
		// The zombie is cast to Mob so it can be given the player as its target.
		Mob zombie = (Mob) mobAhead("zombie", 9);
		zombie.setTarget(player());
		run("hold key.sneak");
		// One tick passes between holding sneak and using, so the use happens with sneaking
		// already applied.
		run("tick 1");
		run("use");
		run("release key.sneak");
		assertEquals(5.5, player().getZ(), 0.3); // level 1 reaches 5 blocks
		// The teleport clears the chaser's target and blinds it.
		assertEquals(null, zombie.getTarget());
		assertTrue(zombie.hasEffect(MobEffects.BLINDNESS));
	}

	@Test
	void strangerCircletTurretShootsTheMobAhead() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_ad", "stranger_circlet", 'X');
		// The turret shows as a dummy entity tagged stranger_turret_dummy.
		assertFalse(tagged("stranger_turret_dummy", 6).isEmpty());
		assertTrue(within(80, () -> hurt(zombie)));
		assertTrue(data().getInt("StrangerCirclet_CD") > 0);
	}

	@Test
	void succubusRayCharmsTheMobAndItPicksAPartner() {
		LivingEntity first = stillMob("zombie", 6);
		// A second zombie stands near the first so the charmed one has a partner to pick.
		LivingEntity other = (LivingEntity) spawn("minecraft:zombie", 4, 0, 8);
		cast("slot_asd", "succubus_costume", 'Z');
		assertTrue(within(20, () -> first.getPersistentData().getInt("SucLoveTimer") > 0));
		assertEquals(player().getUUID(), first.getPersistentData().getUUID("SucOwner"));
		run("tick 2");
		assertTrue(other.getPersistentData().getInt("SucLoveTimer") > 0); // the charmed mob drags a partner in
		assertTrue(data().getInt("Succubus_CD") > 0);
	}

	@Test
	void superHelmAimsFromACannonThenFliesIntoTheMob() {
		LivingEntity zombie = stillMob("zombie", 20);
		cast("slot_ad", "super_helm", 'X');
		// The first press puts the player in aiming mode next to a single cannon.
		assertTrue(data().getBoolean("SuperHelmAiming"));
		assertEquals(1, near(SuperCanonEntity.class, 4).size());
		run("tick 45");
		// The second press, after the 45-tick wait, launches the flight.
		pressSkill('X');
		assertTrue(data().getBoolean("SuperHelmFlying"));
		assertTrue(within(20, () -> hurt(zombie)));
		// The flight ends once it hits the mob, and the cooldown starts.
		assertFalse(data().getBoolean("SuperHelmFlying"));
		assertTrue(data().getInt("SuperHelm_CD") > 0);
	}

	@Test
	void superHelmReadyBeforeARelogIsReadyAfterIt() {
		wear("slot_ad", "super_helm");
		// A relog with the helm worn must not leave the skill blocked; one tick later the first
		// press starts aiming.
		run("relog");
		run("tick 1");
		pressSkill('X');
		assertTrue(data().getBoolean("SuperHelmAiming"));
	}
}
