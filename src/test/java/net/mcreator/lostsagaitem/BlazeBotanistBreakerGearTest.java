/*
 * Checks fire and plant gear and a leaping hat against zombies and a cow placed ahead. Damage
 * checks also pass on a dead target, since a kill counts as a hit landing. The horn cases fill its
 * energy with a fixed wait before the hit that spends it, and one reads the cow's exact health
 * loss to split the fist's share from the burst's.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Blaze Armor, Blaze Cape, Blaze Horn, Botanist Armor, Breaker Hat. */
class BlazeBotanistBreakerGearTest extends GameTestBase {
	@Test
	void blazeArmorFireChargeExplodesOnTheTargetAndLeavesABurnArea() {
		wear("slot_asd", "blaze_armor");
		LivingEntity zombie = mobAhead("zombie", 4);
		pressSkill('Z');
		run("tick 20");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
		// The burn area is found by its ls_blaze_aoe tag among area clouds within 10 blocks.
		assertTrue(near(AreaEffectCloud.class, 10).stream().anyMatch(c -> c.getTags().contains("ls_blaze_aoe")));
	}

	@Test
	void blazeCapeFiresAVolleyThatBurnsTheTarget() {
		wear("slot_as", "blaze_cape");
		LivingEntity zombie = mobAhead("zombie", 5);
		pressSkill('C');
		assertTrue(player().getPersistentData().getBoolean("BlazeCapeActive"));
		run("tick 60");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
		assertTrue(zombie.isOnFire() || !zombie.isAlive());
	}

	@Test
	void blazeHornSpendsEnergyOnAHitToBurnTheVictim() {
		wear("slot_ad", "blaze_horn");
		run("tick 60"); // the horn's energy fills: 10 a second up to 30
		LivingEntity zombie = mobAhead("zombie", 2);
		run("attack " + zombie.getId());
		// Worked numbers: 60 ticks is 3 seconds at 10 a second, which fills the cap of 30; the hit
		// spends all of it, so energy reads 0.
		assertEquals(0, player().getPersistentData().getDouble("blaze_horn_energy"), 0.01);
		assertTrue(zombie.isOnFire());
		assertTrue(player().getCooldowns().isOnCooldown(item("blaze_horn")));
	}

	@Test
	void botanistArmorOrbRootsTheTargetItHomesOnto() {
		wear("slot_asd", "botanist_armor");
		LivingEntity zombie = mobAhead("zombie", 6);
		pressSkill('Z');
		run("tick 20");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_ROOT));
		assertTrue(player().getPersistentData().getInt("BotanistArmor_CD") > 0);
	}

	@Test
	void breakerHatLeapsAndItsLandingHitsTheEnemiesAround() {
		wear("slot_ad", "breaker_hat");
		List<LivingEntity> row = new ArrayList<>();
		// A zombie every 2 blocks from 2 to 30 ahead, so some stand near the landing whatever the
		// leap's length.
		for (int dz = 2; dz <= 30; dz += 2)
			row.add(mobAhead("zombie", dz));
		pressSkill('X');
		// Either the jumping flag or a height above 64.1 right after the press shows the leap
		// began.
		assertTrue(player().getPersistentData().getBoolean("BreakerJumping") || player().getY() > 64.1);
		run("tick 60");
		assertTrue(player().onGround());
		assertTrue(row.stream().anyMatch(z -> z.getHealth() < z.getMaxHealth()));
		assertFalse(player().getHealth() < player().getMaxHealth(), "the hat cancels the wearer's fall damage");
	}

	@Test
	void blazeHornsBurstLeavesTheHitThatSetsItOffWhole() {
		wear("slot_ad", "blaze_horn");
		// The same 60-tick fill as the burn case, so the burst is ready when the cow is hit.
		run("tick 60");
		LivingEntity cow = mobAhead("cow", 2);
		run("attack " + cow.getId());
		assertEquals(cow.getMaxHealth() - 7, cow.getHealth(), 0.01); // the fist's 1 and the level-0 burst's 6
	}
}
