/*
 * Checks a doll that confuses mobs, the client-side key inversion under the CHAOTIC effect, a
 * poison aura armor and a robe that charges an orb and throws it. Cases add effects or equip gear,
 * drive keys and ticks through the base class, then read mob timers, effect amplifiers, the
 * client's input and whether a hand render event is cancelled.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Chaotic Doll, the CHAOTIC input inversion, Chemical Armor, Chi Master Robe. */
class ChaoticChiGearTest extends GameTestBase {
	@Test
	void chaoticDollConfusesTheMobsAroundIt() {
		wear("slot_as", "chaotic_doll");
		LivingEntity zombie = mobAhead("zombie", 2);
		pressSkill('C');
		run("tick 12");
		assertTrue(zombie.getPersistentData().getInt("ConfusionTimer") > 0);
		assertTrue(player().getPersistentData().getInt("ChaoticDoll_CD") > 0);
	}

	@Test
	void chaoticEffectInvertsTheClientsMovementKeys() {
		// The effect is added directly, without gear, and a tick passes so it reaches the client
		// before forward is pressed.
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.CHAOTIC, 100, 0));
		run("tick 1");
		run("key key.forward");
		run("tick 1");
		var input = Minecraft.getInstance().player.input;
		assertTrue(input.down && !input.up);
		// Forward must read as backward: down set, up clear and a forward impulse of -1.
		assertEquals(-1.0f, input.forwardImpulse);
	}

	@Test
	void chemicalArmorPoisonsTheMobsAround() {
		wear("slot_asd", "chemical_armor");
		LivingEntity near = mobAhead("zombie", 0.5);
		LivingEntity far = mobAhead("zombie", 3);
		LivingEntity out = mobAhead("zombie", 6);
		run("tick 10");
		// Poison falls off with distance: amplifier 1 at half a block, 0 at 3 blocks and none at
		// 6.
		assertEquals(1, near.getEffect(MobEffects.POISON).getAmplifier());
		assertEquals(0, far.getEffect(MobEffects.POISON).getAmplifier());
		assertFalse(out.hasEffect(MobEffects.POISON));
	}

	@Test
	void chiMasterRobeChargesAnOrbAloftThenThrowsIt() {
		wear("slot_asd", "chi_master_robe");
		pressSkill('Z');
		assertTrue(player().getPersistentData().getBoolean("ChiCharging"));
		run("tick 30");
		// After 30 ticks of charging the player must be aloft, above 65.
		assertTrue(player().getY() > 65);
		LivingEntity zombie = mobAhead("zombie", 6);
		// The view turns toward the zombie 6 blocks ahead before the second press throws the orb.
		run("turn 0 35");
		pressSkill('Z');
		// The second press ends the charge and starts the cooldown; 20 more ticks let the orb
		// reach the zombie.
		assertFalse(player().getPersistentData().getBoolean("ChiCharging"));
		assertTrue(player().getPersistentData().getInt("ChiRobe_CD") > 0);
		run("tick 20");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());
	}

	@Test
	void chiMasterRobeHidesTheClientsHandWhileCharging() {
		wear("slot_asd", "chi_master_robe");
		pressSkill('Z');
		run("tick 1");
		// the renderer posts this event each frame it draws the hand, and keeps no record of the answer: asked here as it asks
		assertTrue(NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND)).isCanceled());
		run("tick 20");
		pressSkill('Z'); // the throw ends the charge (and gives the player back gravity)
	}
}
