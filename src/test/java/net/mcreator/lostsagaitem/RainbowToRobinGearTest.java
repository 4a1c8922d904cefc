/*
 * Equips each Rainbow, Reaper, Red Hood and Robin Hood piece or takes its item in hand, and uses
 * it on a zombie set at a chosen distance. Each test then checks what the world shows (damage,
 * position, tags, effects) and the cooldown or state values left in the player's data.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.client.ReaperCrucifyPoseOverride;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Rainbow, Reaper, Red Hood and Robin Hood gear. */
class RainbowToRobinGearTest extends GameTestBase {
	@Test
	void rainbowHelmRainsDropletsOverTheAimedMob() {
		stillMob("zombie", 8);
		double before = gauge();
		cast("slot_ad", "rainbow_helm", 'X');
		assertTrue(data().getBoolean("Rainbow_Active"));
		// The cast takes exactly 3 from the gauge.
		assertEquals(before - 3, gauge(), 0.001);
		run("tick 10");
		assertFalse(tagged("RainbowDroplet", 60).isEmpty());
		// The cooldown reads about 600 ticks; the tolerance of 12 allows for the ticks run since
		// the cast.
		assertEquals(600, data().getInt("RainbowHelm_CD"), 12);
	}

	@Test
	void rainbowVulcanBeamHitsTheMobAhead() {
		LivingEntity zombie = stillMob("zombie", 6);
		cast("slot_as", "rainbow_vulcan", 'C');
		run("tick 20");
		// More than 9 health lost shows the beam hit the zombie 6 blocks ahead within the 20
		// ticks.
		assertTrue(zombie.getMaxHealth() - zombie.getHealth() > 9, "health " + zombie.getHealth());
		assertTrue(data().getInt("RainbowBeam_CD") > 0);
	}

	@Test
	void reaperHoodTeleportsBehindTheMobInSight() {
		LivingEntity zombie = stillMob("zombie", 10);
		cast("slot_ad", "reaper_hood", 'X');
		// Starting 10 blocks away, a distance under 3 shows the teleport landed next to the
		// target.
		assertTrue(player().distanceTo(zombie) < 3, "distance " + player().distanceTo(zombie));
		assertTrue(data().getInt("ReaperHood_CD") > 0);
	}

	@Test
	void reaperHoodWithTheTargetOutOfRangeStepsForwardAndSaysSo() {
		stillMob("zombie", 40); // level 1 reaches 24 blocks
		int mark = messageMark();
		cast("slot_ad", "reaper_hood", 'X');
		// The zombie stands 40 blocks out, so a z under 5 shows only a short step forward.
		assertTrue(player().getZ() < 5, "z " + player().getZ());
		assertTrue(messagesFrom(mark).contains("§5[Reaper Hood] Target out of range."), messagesFrom(mark).toString());
	}

	@Test
	void reaperRobeChainCrucifiesTheFirstMobHit() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_asd", "reaper_robe", 'Z');
		run("tick 15");
		assertTrue(zombie.getTags().contains("ReaperRobeCrucified"));
		// Slowness at amplifier 255 is the crucify hold.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		assertTrue(ReaperCrucifyPoseOverride.CRUCIFIED_UUIDS.contains(zombie.getUUID()));
		assertTrue(data().getInt("ReaperRobe_CD") > 0);
	}

	@Test
	void reaperScrollOrbsHitAMobBesideTheCaster() {
		LivingEntity zombie = stillMob("zombie", 1.3);
		cast("slot_as", "reaper_scroll", 'C');
		run("tick 40");
		assertTrue(hurt(zombie));
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
	}

	@Test
	void reaperWeaponBlinksBehindTheTargetVanishesAndTheNextHitSweeps() {
		hold("reaper_weapon");
		LivingEntity first = stillMob("zombie", 5);
		run("use");
		assertTrue(player().distanceTo(first) < 2.5, "distance " + player().distanceTo(first));
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.MASTER_INVIS));
		assertTrue(data().getBoolean("ReaperSweepReady"));
		// The second zombie stands one block along x from the first, so only a sweep from the hit
		// on the first can reach it.
		LivingEntity second = (LivingEntity) spawn("minecraft:zombie", first.getX() - player().getX() + 1, 0, first.getZ() - player().getZ());
		run("attack " + first.getId());
		assertTrue(hurt(second));
	}

	@Test
	void redHoodCostumeAppleRollsABuffPoisonOrBlast() {
		wear("slot_asd", "red_hood_costume");
		// At food level 10 the player is hungry enough to eat; 40 ticks of holding the button
		// outlast the apple's eating time.
		player().getFoodData().setFoodLevel(10);
		run("equip mainhand minecraft:apple");
		run("hold right");
		run("tick 40");
		run("release right");
		boolean buffed = player().hasEffect(MobEffects.DAMAGE_BOOST) && player().hasEffect(MobEffects.ABSORPTION);
		boolean poisoned = player().hasEffect(MobEffects.POISON);
		boolean blasted = player().getHealth() < player().getMaxHealth();
		// Any one of the three outcomes passes, since the roll picks just one.
		assertTrue(buffed || poisoned || blasted);
	}

	@Test
	void robinHoodCostumeDashesInTheAir() {
		wear("slot_asd", "robin_hood_costume");
		// Teleporting to y 70 puts the player in the air for the right click.
		player().teleportTo(0.5, 70, 0.5);
		run("tick 1");
		run("use"); // an empty hand: the right click in the air
		run("tick 1"); // the click reaches the server
		// The dash's cooldown reads 40 ticks, give or take one.
		assertEquals(40, data().getInt("RobinDashCD"), 1);
		// Either the player has already moved past z 1.5 or is still moving fast along z.
		assertTrue(player().getZ() > 1.5 || player().getDeltaMovement().z > 1, "z " + player().getZ());
	}

	@Test
	void robinHoodQuiverHandsTheBowAnArrowWithoutTakingOne() {
		LivingEntity zombie = stillMob("zombie", 6);
		wear("slot_as", "robin_hood_quiver");
		run("equip mainhand minecraft:bow"); // no arrow carried
		for (int shot = 0; shot < 2; shot++) {
			run("hold right");
			run("tick 20");
			run("release right");
			run("tick 10");
			run("give minecraft:arrow 5"); // the second draw has arrows of its own
		}
		assertTrue(hurt(zombie));
		// Five arrows were given after each draw, 10 in all, and all 10 remain, so neither draw
		// took a carried arrow.
		assertEquals(10, player().getInventory().countItem(Items.ARROW));
	}
}
