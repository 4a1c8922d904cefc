/*
 * Covers bubble traps, a bug swarm and the bunny ears, the last on both sides: one case reads the
 * client player's motion after a mid-air jump press, the other the server-side attributes. Each
 * case equips one piece, presses its key and waits ticks before reading effects, persistent keys,
 * summons and attributes.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.BugsSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Bubble Costume, Bubble Circlet, Bugs Armor, Bunny Ears (client triple jump and server passive). */
class BubbleBugsBunnyGearTest extends GameTestBase {
	@Test
	void bubbleCostumeShotTrapsTheFirstMobInABubble() {
		wear("slot_asd", "bubble_costume");
		LivingEntity zombie = mobAhead("zombie", 5);
		pressSkill('Z');
		run("tick 10");
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.NEW_BUBBLE));
		assertTrue(player().getPersistentData().getInt("BubbleArmor_CD") > 0);
	}

	@Test
	void bubbleCircletHoldsTheTargetThenDetonatesItWhenTheTimeRunsOut() {
		wear("slot_ad", "bubble_circlet");
		LivingEntity zombie = mobAhead("zombie", 6);
		pressSkill('X');
		assertTrue(player().getPersistentData().contains("BubbleTargets"));
		run("tick 20");
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
		// After 20 ticks the target is held and slowed yet still at full health; damage comes only
		// when the hold ends.
		assertEquals(zombie.getMaxHealth(), zombie.getHealth());
		run("tick 200"); // level 1 holds for 200 ticks
		// The end of the hold removes BubbleTargets, hurts the target and starts the cooldown.
		assertFalse(player().getPersistentData().contains("BubbleTargets"));
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(player().getPersistentData().getInt("BubbleCirclet_CD") > 0);
	}

	@Test
	void bugsArmorReleasesASwarmOnTheTargetInSight() {
		wear("slot_asd", "bugs_armor");
		LivingEntity zombie = mobAhead("zombie", 6);
		pressSkill('Z');
		run("tick 12");
		var bugs = near(BugsSummonEntity.class, 12);
		assertEquals(10, bugs.size());
		// Ten bugs must be within 12 blocks, and the first must target the zombie ahead.
		assertEquals(zombie, bugs.get(0).getTarget());
	}

	@Test
	void bunnyEarsGiveTheClientAJumpInMidAir() {
		wear("slot_ad", "bunny_ears");
		run("key key.jump"); // off the ground
		run("tick 6");
		run("key key.jump");
		run("tick 1");
		// The second jump, pressed after 6 ticks in the air, must set the client player's upward
		// speed to 0.55, within 0.001.
		assertEquals(0.55, Minecraft.getInstance().player.getDeltaMovement().y, 0.001);
	}

	@Test
	void bunnyEarsGiveSpeedAndCancelFallDamage() {
		wearAt("slot_ad", "bunny_ears", 10, 0);
		run("tick 1");
		// At level 10 speed must be the base 0.1 times 1.2, and the fall damage multiplier exactly
		// 0.
		assertEquals(0.1 * 1.2, attr(Attributes.MOVEMENT_SPEED), 0.0001);
		assertEquals(0, attr(Attributes.FALL_DAMAGE_MULTIPLIER), 0.0001);
	}
}
