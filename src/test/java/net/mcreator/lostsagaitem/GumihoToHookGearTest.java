/*
 * JUnit tests drive the gear through GameTestBase helpers. Each test equips, wears or holds a
 * piece and fires it by skill key or use, then advances the world with tick commands. It then
 * checks effects, invisibility, health and persistent-data timers on the player and on a zombie
 * set up by stillMob. Most cooldown keys are only checked to be above zero once a skill has fired,
 * so their lengths can change without breaking these tests.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * The Gumiho, Hades, Hercules, Hong Gil Dong and Hook gear. Hiding the
 * set-indexed Curios slots in the inventory screen has no test: the host's inventory screen holds no Curios
 * slot here (the Curios screen is the Curios mod's own and this mod never calls it), so nothing can be hidden.
 */
class GumihoToHookGearTest extends GameTestBase {
	@Test
	void gumihoEarsCleansesAStunnedWearerAndHidesIt() {
		// The stun is added first so the cleanse has something to remove. At 100 ticks it would
		// outlast the checks, so its absence can only come from the ears.
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 100));
		cast("slot_ad", "gumiho_ears", 'X');
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		// Amplifier 2 is Speed III. The assertion pins that exact level.
		assertEquals(2, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
		assertTrue(player().isInvisible());
		assertTrue(data().getInt("GumihoEars_CD") > 0);
		// Within 35 ticks the hide must lapse on its own, with no recast.
		run("tick 35");
		assertFalse(player().isInvisible());
	}

	@Test
	void gumihoTailsBlocksEveryHitUntilItsChargesRunOut() {
		LivingEntity zombie = stillMob("zombie", 2);
		cast("slot_as", "gumiho_tails", 'C');
		// Without the tails, five hits of 3 would cost 15 health. Full health afterwards means
		// every hit was blocked, and the inactive flag shows the charges ran out within those
		// five.
		for (int hit = 0; hit < 5; hit++) {
			// Clearing the host's hurt cooldown lets each hit in this loop register. Without it
			// the host would drop the later hits whether or not the tails blocked them.
			player().invulnerableTime = 0;
			player().hurt(level().damageSources().mobAttack(zombie), 3); // the host's damage entry point: the zombie hits
		}
		assertEquals(player().getMaxHealth(), player().getHealth());
		assertFalse(data().getBoolean("Gumiho_Active"));
		assertTrue(data().getInt("Gumiho_CD") > 0);
		player().invulnerableTime = 0;
		// One more hit after the charges are gone must cost health. This shows the blocking came
		// from the charges and not from a lasting immunity.
		player().hurt(level().damageSources().mobAttack(zombie), 3);
		assertTrue(player().getHealth() < player().getMaxHealth());
	}

	@Test
	void hadesArmorMarksAFarMobAndExecutesIt() {
		LivingEntity zombie = stillMob("zombie", 20);
		cast("slot_asd", "hades_armor", 'Z');
		assertTrue(data().getInt("hadesCooldown") > 0);
		// The mark is read from the zombie's own persistent data. A positive HadesMarkTick means
		// it is counting down.
		assertTrue(zombie.getPersistentData().getInt("HadesMarkTick") > 0);
		// 45 ticks lets the mark run out and trigger the execution.
		run("tick 45");
		assertTrue(hurt(zombie));
	}

	@Test
	void hadesCrownTurnsTheWearerInvisibleAfterItsCooldownAndDropsAggro() {
		Mob zombie = stillMob("zombie", 6);
		// The crown is only worn, never cast. It fires on its own timer.
		wear("slot_ad", "hades_crown");
		run("tick 100");
		// Still visible after 100 ticks, so the crown's first wait is longer than that. By 210
		// ticks it has fired.
		assertFalse(player().isInvisible());
		// The target is set just before the crown fires, so a null target afterwards shows the
		// aggro drop.
		zombie.setTarget(player());
		run("tick 110");
		assertTrue(player().isInvisible());
		assertNull(zombie.getTarget());
		// Taking the crown off must end the invisibility within 2 ticks.
		takeOff("slot_ad");
		run("tick 2");
		assertFalse(player().isInvisible());
	}

	@Test
	void herculesBowShotsLeavePoisonTrailsAndTheModeEndsInACooldown() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_as", "hercules_bow", 'C');
		assertTrue(data().getBoolean("HerculesModeActive"));
		// 30 ticks let the first shot and its poison trail reach the zombie.
		run("tick 30");
		assertTrue(hurt(zombie));
		// Two more shots, 20 ticks apart. With 20 more ticks after them the mode has ended and its
		// cooldown has started.
		for (int shot = 0; shot < 2; shot++) {
			pressSkill('C');
			run("tick 20");
		}
		run("tick 20");
		assertFalse(data().getBoolean("HerculesModeActive"));
		assertTrue(data().getInt("HerculesBow_CD") > 0);
	}

	@Test
	void hongGilDongChiPutsBarriersUnderTheAirborneWearerUntilRecast() {
		cast("slot_as", "hong_gil_dong_chi", 'C');
		assertTrue(data().getInt("Chi_Timer") > 0);
		// The jump goes in only after the wind-up, because the lock would hold the player in
		// place.
		run("tick 20"); // the cast's wind-up holds the player in place
		run("key key.jump");
		run("tick 4");
		// The block is stored so the same position can be checked after the cancel. By then the
		// player may have moved.
		BlockPos below = player().blockPosition().below();
		assertTrue(level().getBlockState(below).is(Blocks.BARRIER));
		// The chat position is marked so only the recast's messages are searched.
		int mark = messageMark();
		pressSkill('C');
		assertTrue(messagesFrom(mark).contains("§c§l[CHI CANCELED]"));
		// Cancelling removes the barrier it placed and starts the cooldown.
		assertFalse(level().getBlockState(below).is(Blocks.BARRIER));
		assertTrue(data().getInt("Chi_CD") > 0);
	}

	@Test
	void hookCostumeBombLandsAndBlowsUpTheMob() {
		LivingEntity zombie = stillMob("zombie", 5);
		cast("slot_asd", "hook_costume", 'Z');
		assertTrue(data().getInt("HookCostume_CD") > 0);
		// 100 ticks give the thrown bomb time to land and explode.
		run("tick 100");
		assertTrue(hurt(zombie));
	}

	@Test
	void hookHandThrowsABombThatExplodesOnTheMob() {
		hold("hook_hand");
		LivingEntity zombie = stillMob("zombie", 9); // where the thrown bomb comes down
		run("use");
		// The hand uses the host's item cooldown, not a persistent-data counter.
		assertTrue(player().getCooldowns().isOnCooldown(item("hook_hand")));
		run("tick 40");
		assertTrue(hurt(zombie));
	}

	@Test
	void hookHatDisarmsTheTarget() {
		LivingEntity zombie = stillMob("zombie", 4);
		// The bread gives the disarm something to knock loose. It is then found as a dropped item
		// entity within 8 blocks.
		zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD));
		cast("slot_ad", "hook_hat", 'X');
		run("tick 20");
		assertTrue(zombie.getMainHandItem().isEmpty());
		assertTrue(near(ItemEntity.class, 8).stream().anyMatch(e -> e.getItem().is(Items.BREAD)));
		assertTrue(data().getInt("HookHat_CD") > 0);
	}

	@Test
	void hookParrotCleansesAndSpeedsUpWithAParrotOnTheShoulder() {
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200));
		cast("slot_as", "hook_parrot", 'C');
		run("tick 8");
		assertFalse(player().hasEffect(MobEffects.POISON));
		// After the cleanse the wearer has Speed amplifier 3 and Haste amplifier 2, and exactly
		// one parrot within 4 blocks.
		assertEquals(3, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
		assertEquals(2, player().getEffect(MobEffects.DIG_SPEED).getAmplifier());
		assertEquals(1, near(Parrot.class, 4).size());
	}

	@Test
	void hookHandBombSparesTheThrowerInItsBlast() {
		hold("hook_hand");
		run("turn 0 90"); // looking down: the bomb lands at the thrower's feet
		run("use");
		run("tick 40");
		// Full health after the bomb goes off at the thrower's feet shows the blast leaves its
		// thrower out.
		assertEquals(player().getMaxHealth(), player().getHealth());
	}
}
