/*
 * JUnit tests cast, wear or hold each piece, advance ticks and check movement, targets, damage and
 * persistent-data flags and cooldowns. Server-side player state comes from player(). The Joker
 * jump is read from the client's own player through Minecraft.getInstance(), because that is where
 * its vertical velocity is checked. Several tests wait out a cast's lock with ticks before the
 * next input, because the lock would swallow it.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** The Joker, Kaito, Karna and Knight gear. */
class JokerToKnightGearTest extends GameTestBase {
	@Test
	void jokerCostumeTransformsAndGivesMidAirJumps() {
		cast("slot_asd", "joker_costume", 'Z');
		// The new_joker effect is looked up by id. orElseThrow fails the test if it is not
		// registered.
		assertTrue(player().hasEffect(BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse("lost_saga_item:new_joker")).orElseThrow()));
		assertTrue(data().getInt("JokerCostume_CD") > 0);
		run("tick 10"); // the cast's lock ends
		run("key key.jump"); // off the ground
		run("tick 6"); // the mod's wait between mid-air jumps
		run("key key.jump");
		run("tick 1");
		// A vertical velocity of 0.6 one tick after the second jump shows a mid-air jump was
		// given.
		assertEquals(0.6, Minecraft.getInstance().player.getDeltaMovement().y, 0.001);
	}

	@Test
	void kaitoCloakHoversAndItsThrownBoxHitsTheMobBelow() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_as", "kaito_cloak", 'C');
		run("tick 5");
		// A height of about 69 (within 0.5) five ticks after the cast shows the hover has lifted
		// the player.
		assertEquals(69, player().getY(), 0.5);
		run("turn 0 45"); // looks down at the zombie
		run("tick 20");
		pressSkill('C');
		run("tick 20");
		// The box, thrown while looking down, lands on and hurts the zombie below.
		assertTrue(hurt(zombie));
		run("tick 300"); // the hover runs out
		// The hover ends by itself after its time, and its cooldown then starts.
		assertFalse(data().getBoolean("KaitoCloakActive"));
		assertTrue(data().getInt("KaitoCloak_CD") > 0);
	}

	@Test
	void kaitoCostumeDropsAggroAndBlocksDamageUntilAKeyEndsIt() {
		Mob zombie = stillMob("zombie", 6);
		cast("slot_asd", "kaito_costume", 'Z');
		assertTrue(data().getBoolean("KaitoCostumeActive"));
		run("tick 15");
		// The target is set after the cast's 15-tick wait. One tick later the costume has cleared
		// it.
		zombie.setTarget(player());
		run("tick 1");
		assertNull(zombie.getTarget());
		player().hurt(level().damageSources().mobAttack(zombie), 5); // the host's damage entry point: the zombie hits
		// A 5-point hit leaves health full while the costume is active.
		assertEquals(player().getMaxHealth(), player().getHealth());
		run("tick 5");
		// The costume, cast with Z, is ended by pressing X.
		pressSkill('X');
		assertFalse(data().getBoolean("KaitoCostumeActive"));
		assertTrue(data().getInt("KaitoCostume_CD") > 0);
	}

	@Test
	void kaitoHatGiftBoxCharmsTheMobItLandsOn() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_ad", "kaito_hat", 'X');
		assertTrue(data().getBoolean("KaitoHatActive"));
		run("tick 20");
		run("turn 0 45"); // looks down at the zombie
		pressSkill('X');
		run("tick 20");
		// The charm is read through NewKaitoEffectHandler, not from an effect on the mob.
		assertTrue(NewKaitoEffectHandler.isKaitoCharmed(zombie));
		assertTrue(data().getInt("KaitoHatCooldown") > 0);
	}

	@Test
	void karnaBowRainsArrowsOnTheAimedMob() {
		LivingEntity zombie = stillMob("zombie", 8);
		cast("slot_as", "karna_bow", 'C');
		assertTrue(data().getInt("KarnaBow_CD") > 0);
		// One arrow each 6 ticks drops on the mob 3 times in 5, else anywhere in the square: the first hit can
		// wait several arrows, so the whole 200-tick rain is waited for.
		assertTrue(within(215, () -> hurt(zombie)));
	}

	@Test
	void karnaBowAimedAtTheSkyIsRefused() {
		run("turn 0 -90"); // looks straight up
		int mark = messageMark();
		cast("slot_as", "karna_bow", 'C');
		assertTrue(messagesFrom(mark).contains("§c[!] Invalid target! Must aim at a mob or block."));
		// A refused cast starts no cooldown.
		assertEquals(0, data().getInt("KarnaBow_CD"));
	}

	@Test
	void kaitoWandRidesACopyOfTheMobUntilUsedAgain() {
		hold("kaito_wand");
		stillMob("zombie", 4);
		run("use");
		// The player rides a zombie-type copy and is made invisible while morphed.
		assertTrue(player().getVehicle() != null && player().getVehicle().getType() == EntityType.ZOMBIE);
		assertTrue(player().isInvisible());
		run("tick 600"); // the wand's cooldown: the morph (1200 ticks) is still on
		assertTrue(player().isInvisible());
		// A second use ends the morph early: the player dismounts and becomes visible again.
		run("use");
		assertNull(player().getVehicle());
		assertFalse(player().isInvisible());
	}

	@Test
	void knightArmorCutsDamageMoreAsItStoresHits() {
		wear("slot_asd", "knight_armor");
		run("tick 1");
		LivingEntity zombie = stillMob("zombie", 2);
		// Health lost on each hit. Every hit starts from full health so the four values can be
		// compared.
		float[] lost = new float[4];
		for (int hit = 0; hit < 4; hit++) {
			player().setHealth(player().getMaxHealth());
			player().invulnerableTime = 0;
			player().hurt(level().damageSources().mobAttack(zombie), 10); // the host's damage entry point: the zombie hits
			lost[hit] = player().getMaxHealth() - player().getHealth();
		}
		// A 10-point hit costs about 7 at first, 6 by the third and 5 by the fourth, each within
		// 0.2. The second hit is not checked.
		assertEquals(7, lost[0], 0.2);
		assertEquals(6, lost[2], 0.2);
		assertEquals(5, lost[3], 0.2);
	}

	@Test
	void knightCapeBuffsTheWearer() {
		cast("slot_as", "knight_cape", 'C');
		run("tick 15");
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_KNIGHT_BUFF));
		// The cape's buff includes Absorption with amplifier 1.
		assertEquals(1, player().getEffect(MobEffects.ABSORPTION).getAmplifier());
		assertTrue(data().getInt("KnightCape_CD") > 0);
	}

	@Test
	void knightHelmetPitchStunsTheMobInFront() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_ad", "knight_helmet", 'X');
		run("tick 20");
		assertTrue(hurt(zombie));
		// The pitch both stuns and weakens the zombie two blocks ahead.
		assertTrue(zombie.hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		assertTrue(zombie.hasEffect(MobEffects.WEAKNESS));
	}

	@Test
	void knightSwordStrikesEveryMobOnTheLine() {
		hold("knight_sword");
		LivingEntity near = stillMob("zombie", 2);
		// The two zombies stand at different distances along the line of sight. One use must hurt
		// both.
		LivingEntity far = stillMob("zombie", 5);
		run("use");
		assertTrue(hurt(near) && hurt(far));
		assertTrue(player().getCooldowns().isOnCooldown(item("knight_sword")));
	}
}
