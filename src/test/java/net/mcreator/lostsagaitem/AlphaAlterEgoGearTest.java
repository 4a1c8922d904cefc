/*
 * Drives gear effects through the shared base class and checks the world state each one leaves: a
 * held spear, three worn pieces of Alter Ego gear, a helm and a wing. Each case equips one item
 * and triggers it by use, a skill key or a direct damage call. It advances ticks where an effect
 * has a wind-up or a timer, then reads tags, effects, counts of entities near the player,
 * positions, cooldowns and persistent data. Each assertion relies on the tick counts run before
 * it, so shortening a wait can make it read a state that has not been reached yet.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.AlphaHexEntity;
import net.mcreator.lostsagaitem.entity.AlterEgoCloneEntity;
import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** Alpha Spear, the Alter Ego gear, Ancient Helm and Angelic Wing. */
class AlphaAlterEgoGearTest extends GameTestBase {
	@Test
	void alphaSpearHexesAndStunsTheMobInFront() {
		hold("alpha_spear");
		LivingEntity zombie = mobAhead("zombie", 3);
		run("use");
		assertTrue(zombie.getTags().contains("AlphaHexSnared"));
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		// The stun is checked twice, as the effect and as the mob's AI being switched off; the
		// cast on a Mob such as a zombie shows both.
		assertTrue(((Mob) zombie).isNoAi());
		assertEquals(1, near(AlphaHexEntity.class, 8).size());
		assertTrue(player().getCooldowns().isOnCooldown(item("alpha_spear")));
	}

	@Test
	void alphaSpearIsPushedOutOfTheOffhand() {
		run("equip offhand lost_saga_item:alpha_spear");
		int mark = messageMark();
		// One tick lets the spear be moved out of the offhand; it must land in the inventory
		// rather than vanish, since exactly one must still be carried.
		run("tick 1");
		assertTrue(player().getOffhandItem().isEmpty());
		assertEquals(1, carried("alpha_spear"));
		assertTrue(messagesFrom(mark).contains("§cAlpha Spear is a 1-Handed Weapon!"));
	}

	@Test
	void alterEgoArmorSummonsTwoClonesThenSwapsWithOneAndBlowsItUp() {
		wear("slot_asd", "alter_ego_armor");
		pressSkill('Z');
		run("tick 8");
		var clones = near(AlterEgoCloneEntity.class, 10);
		assertEquals(2, clones.size());
		// The second press comes 40 ticks after the clones appear, and the target is the first
		// clone found within 10 blocks.
		run("tick 40");
		AlterEgoCloneEntity clone = clones.get(0);
		player().lookAt(EntityAnchorArgument.Anchor.EYES, clone.getEyePosition()); // aim at it
		// The clone's position is read before the press because the swap kills the clone.
		double x = clone.getX(), z = clone.getZ();
		pressSkill('Z');
		assertEquals(x, player().getX(), 0.01);
		assertEquals(z, player().getZ(), 0.01);
		assertFalse(clone.isAlive());
	}

	@Test
	void alterEgoCircletSummonsKamikazeClonesAtItsLevel() {
		// Worn at level 25; six kamikaze clones within 6 blocks after 8 ticks is what this level
		// must give.
		wearAt("slot_ad", "alter_ego_circlet", 25, 0);
		pressSkill('X');
		run("tick 8");
		assertEquals(6, near(AlterEgoSummonEntity.class, 6).size());
		assertTrue(player().getCooldowns().isOnCooldown(item("alter_ego_circlet")));
	}

	@Test
	void alterEgoCloakSpendsEnergyOnAHitToSpawnAClone() {
		wear("slot_as", "alter_ego_cloak");
		run("tick 200"); // the cloak's energy fills: 5 a second up to 50
		LivingEntity zombie = mobAhead("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 2); // the host's damage entry point: a mob hits the wearer
		assertEquals(1, near(AlterEgoSummonEntity.class, 4).size());
		// Worked numbers: 200 ticks is 10 seconds at 20 ticks a second, so energy reaches the cap
		// of 50; the hit spends 25, which leaves 25 and one clone within 4 blocks.
		assertEquals(25, player().getPersistentData().getDouble("alter_ego_cloak_energy"), 0.01);
	}

	@Test
	void ancientHelmSummonsThreeGolemsAfterItsWindUp() {
		wear("slot_ad", "ancient_helm");
		LivingEntity zombie = mobAhead("zombie", 8);
		pressSkill('X');
		// No golem may exist right after the press; they appear only once the 25-tick wind-up has
		// run.
		assertTrue(near(AncientSummonEntity.class, 10).isEmpty());
		run("tick 25");
		var golems = near(AncientSummonEntity.class, 10);
		assertEquals(3, golems.size());
		// The first golem must store the UUID of the zombie 8 blocks ahead as its target.
		assertEquals(zombie.getUUID(), golems.get(0).getPersistentData().getUUID("AncientTargetUUID"));
	}

	@Test
	void angelicWingJumpsHighFallsSlowAndTakesNoFallDamage() {
		wear("slot_as", "angelic_wing");
		run("tick 10");
		assertTrue(player().hasEffect(MobEffects.SLOW_FALLING));
		run("key key.jump");
		run("tick 2");
		// A rising speed above 0.5 or a height over 64.5 both pass, so the check holds whether the
		// two ticks catch the jump still rising or near its top.
		assertTrue(player().getDeltaMovement().y > 0.5 || player().getY() > 64.5, "jumped high: " + player().getY());
		player().causeFallDamage(20, 1.0f, level().damageSources().fall()); // the host's landing after a 20-block fall
		// Full health after a 20-block fall shows the fall damage is cancelled outright, not only
		// reduced.
		assertEquals(player().getMaxHealth(), player().getHealth());
	}
}
