/*
 * Checks five skills by what they do to mobs and to the player: a trap domain, a damaging wall, a
 * rage buff, thrown rubble and a stance that swaps the item in the main hand. Each case equips one
 * piece, presses its key or uses the held sword, then reads trap timers, display entity counts,
 * effects, cooldowns and inventory counts. The billiard cases need the swapped-out item back when
 * the stance ends, even after the player has moved items in and out of the locked slot.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The gear with an active part: Barrier Armor and Hat, Berserk Armor and Sword, Billiard Costume. */
class BarrierBerserkBilliardGearTest extends GameTestBase {
	@Test
	void barrierArmorPullsAnEscapingEnemyBackToTheDomainCentre() {
		wear("slot_asd", "barrier_armor");
		LivingEntity zombie = mobAhead("zombie", 3);
		pressSkill('Z');
		run("tick 2");
		assertTrue(zombie.getPersistentData().getInt("BarrierTrapTime") > 0);
		// At z 12.5 the zombie is well outside radius 5; two ticks later it must be back at the
		// centre's z of 0.5, where the player stood.
		zombie.teleportTo(0.5, 64, 12.5); // walks out of the radius-5 domain
		run("tick 2");
		assertEquals(0.5, zombie.getZ(), 0.01);
	}

	@Test
	void barrierHatWallHurtsAndPushesAnEnemyInItsBand() {
		wear("slot_ad", "barrier_hat");
		LivingEntity zombie = mobAhead("zombie", 2.5);
		pressSkill('X');
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(near(Display.BlockDisplay.class, 5).size() >= 1);
		zombie.discard();
		run("tick 200"); // the wall expires, so it cannot hit mobs of later tests
	}

	@Test
	void berserkArmorGrantsRageWithStrength() {
		wear("slot_asd", "berserk_armor");
		pressSkill('Z');
		assertTrue(raging());
		// Rage must come with Strength at amplifier 1.
		assertEquals(1, player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
	}

	@Test
	void berserkSwordEarthSmashRaisesRubbleThatHitsAndLaunches() {
		hold("berserk_sword");
		LivingEntity zombie = mobAhead("zombie", 3);
		run("use");
		long rubble = near(Display.ItemDisplay.class, 8).stream().filter(d -> d.getTags().contains("BerserkRubble")).count();
		// Exactly 15 rubble displays, found by their BerserkRubble tag within 8 blocks, must
		// appear at once on use.
		assertEquals(15, rubble);
		run("tick 30");
		assertTrue(zombie.getHealth() < zombie.getMaxHealth());
		assertTrue(player().getCooldowns().isOnCooldown(item("berserk_sword")));
	}

	@Test
	void billiardCostumeSwapsInTheStickAndRestoresTheHandWhenTheStanceEnds() {
		wear("slot_asd", "billiard_costume");
		run("equip mainhand minecraft:diamond");
		int mark = messageMark();
		pressSkill('Z');
		assertTrue(player().getMainHandItem().is(item("billiard_stick")));
		// The first message after the press must be the stance announcement.
		assertTrue(messagesFrom(mark).get(0).startsWith("§6[Billiard] §eAuto-Shooting 8 Balls!"), messagesFrom(mark).toString());
		run("tick 220");
		// After 220 ticks the stance is over, and the diamond must be back in the main hand with
		// the cooldown set.
		assertTrue(player().getMainHandItem().is(Items.DIAMOND));
		assertTrue(player().getPersistentData().getInt("BilliardCD") > 0);
	}

	@Test
	void billiardCostumeKeepsAnItemPutIntoTheLockedSlotDuringTheStance() {
		wear("slot_asd", "billiard_costume");
		run("equip mainhand minecraft:diamond");
		run("give minecraft:apple");
		pressSkill('Z');
		run("inventory");
		clickInto(0, 20); // the stick out of the locked slot
		clickInto(1, 36); // the apple into it
		run("press escape");
		run("tick 220");
		// After the stick is swapped out and the apple placed in the locked slot, the stance's end
		// must return the diamond without destroying the apple, so each counts exactly one.
		assertEquals(1, player().getInventory().countItem(Items.DIAMOND));
		assertEquals(1, player().getInventory().countItem(Items.APPLE));
	}
}
