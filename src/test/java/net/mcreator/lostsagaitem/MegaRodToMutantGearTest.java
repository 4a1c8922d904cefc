/*
 * Tests the Mega Rod, Monk, Mutant, halo, Musket Hat, Mephisto Sword and Miner gear on the shared
 * game harness. Each test equips or holds one item and triggers its skill, use or hits. It then
 * advances the server with tick commands and asserts on the player's persistent data, gauge,
 * cooldowns, effects, teams and the blocks or entities nearby. Steps inside a test depend on their
 * order, for example a second skill press only after ticks have passed. The Mutant Costume and
 * Mask tests share hitUntilWeb, which repeats hits until a cobweb shows at the mob's feet, and
 * webAfterHits, which also removes that web so the next check starts from air.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.AlterEgoSummonEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Mega Rod, Monk Hat and Robe, Mutant Cape, Costume and Mask, Lucifer and Mikael halos, Musket Hat, Mephisto Sword, Miner Weapon. */
class MegaRodToMutantGearTest extends GameTestBase {
	/** Whether a cobweb appeared at the mob's feet in hits (see hitUntilWeb); the web is cleared again. */
	static boolean webAfterHits(LivingEntity mob, boolean wearerHits) {
		// The position is read before hitUntilWeb runs, at the same moment that method reads its
		// own, so the block cleared here is the one it checked.
		BlockPos feet = mob.blockPosition();
		boolean web = hitUntilWeb(mob, wearerHits);
		// Clearing the web matters: if it stayed, a later call would find a web before any hit and
		// return true at once. Flag 3 is the usual block update plus client sync.
		level().setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
		return web;
	}

	/** The wearer hits the mob, or the mob the wearer (through the host's damage entry point), until a cobweb appears at its feet, at most 60 times. */
	static boolean hitUntilWeb(LivingEntity mob, boolean wearerHits) {
		BlockPos feet = mob.blockPosition();
		// The loop stops at the first web and gives up after 60 tries. In that case the final
		// check below returns false.
		for (int i = 0; i < 60 && !level().getBlockState(feet).is(Blocks.COBWEB); i++) {
			// Health is refilled each round so neither side dies over as many as 60 hits.
			mob.setHealth(mob.getMaxHealth());
			player().setHealth(player().getMaxHealth());
			// Resetting the post-hit invulnerability lets every round count as a fresh hit instead
			// of being ignored.
			mob.invulnerableTime = 0;
			player().invulnerableTime = 0;
			if (wearerHits)
				run("attack " + mob.getId());
			else
				player().hurt(level().damageSources().mobAttack(mob), 1);
		}
		// Reads the block again, so the result is true only if a web is present after the last
		// round.
		return level().getBlockState(feet).is(Blocks.COBWEB);
	}

	@Test
	void megaRodWithoutATargetSaysSo() {
		wear("slot_as", "mega_rod");
		int mark = messageMark();
		pressSkill('C');
		assertTrue(messagesFrom(mark).contains("§c[!] No target in sight!"));
		// The gauge stays at 10 when nothing is hooked, while a successful hook in the next test
		// leaves it at 8.
		assertEquals(10, gauge(), 0.001);
	}

	@Test
	void megaRodHooksATargetThenThrowsItToItsLanding() {
		wear("slot_as", "mega_rod");
		LivingEntity zombie = mobAhead("zombie", 5);
		pressSkill('C');
		// Glowing on the zombie is what marks it as hooked.
		assertTrue(zombie.hasEffect(MobEffects.GLOWING));
		assertEquals(8, gauge(), 0.001);
		run("tick 20");
		pressSkill('C');
		assertTrue(zombie.getPersistentData().getBoolean("MegaRod_Thrown"));
		run("tick 40");
		// The zombie started 5 blocks ahead, so a z past 10 means it was carried well beyond its
		// spot before landing.
		assertTrue(zombie.getZ() > 10, "z " + zombie.getZ());
		assertTrue(hurt(zombie));
	}

	@Test
	void monkHatDashCarriesEnemiesThenBlastsThemUp() {
		wear("slot_ad", "monk_hat");
		LivingEntity golem = stillMob("iron_golem", 3);
		pressSkill('X');
		assertTrue(data().getBoolean("MonkHat_Active"));
		assertEquals(8, gauge(), 0.001);
		// 80 ticks lets the dash run its course. Afterwards the active flag is off, the golem has
		// been hit and a cooldown has started.
		run("tick 80");
		assertFalse(data().getBoolean("MonkHat_Active"));
		assertTrue(hurt(golem));
		assertTrue(data().getInt("MonkHat_CD") > 0);
	}

	@Test
	void monkRobeTurnsEveryHitBackOnTheAttackerAndEndsOnASecondPress() {
		wear("slot_asd", "monk_robe");
		run("equip mainhand minecraft:iron_pickaxe");
		pressSkill('Z');
		assertTrue(data().getBoolean("MonkRobeActive"));
		// The robe empties the main hand while active, and a second press returns the pickaxe.
		assertTrue(player().getMainHandItem().isEmpty());
		assertTrue(MonkTextureOverride.GOLDEN_UUIDS.contains(player().getUUID()));
		LivingEntity zombie = stillMob("zombie", 2);
		player().hurt(level().damageSources().mobAttack(zombie), 6); // a mob's hit, through the host's damage entry point
		assertEquals(player().getMaxHealth(), player().getHealth());
		// A zombie starts at 20 health, so this asks for at least 9.5 damage sent back while the
		// player takes none.
		assertTrue(zombie.getHealth() <= 10.5, "health " + zombie.getHealth());
		run("tick 20");
		pressSkill('Z');
		assertFalse(data().getBoolean("MonkRobeActive"));
		assertTrue(player().getMainHandItem().is(net.minecraft.world.item.Items.IRON_PICKAXE));
		assertTrue(data().getInt("MonkRobe_CD") > 0);
		assertFalse(MonkTextureOverride.GOLDEN_UUIDS.contains(player().getUUID()));
	}

	@Test
	void mutantCapeSlamsTheGroundWithWebs() {
		wear("slot_as", "mutant_cape");
		LivingEntity zombie = stillMob("zombie", 2);
		// The cape's leap is swallowed by the hard-cast lock ("can still fall but cannot rise"); the slam lands.
		pressSkill('C');
		run("tick 8");
		assertTrue(hurt(zombie));
		// Amplifier 255 is the slowness level the slam gives.
		assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
		BlockPos feet = zombie.blockPosition();
		assertTrue(level().getBlockState(feet).is(Blocks.COBWEB));
	}

	@Test
	void mutantCostumeWebsTheOtherSideOfAFight() {
		wear("slot_asd", "mutant_costume");
		LivingEntity zombie = stillMob("zombie", 2);
		assertTrue(webAfterHits(zombie, true));
		// The costume webs in both directions: when the wearer hits and when the wearer is hit.
		assertTrue(webAfterHits(zombie, false));
	}

	@Test
	void mutantMaskWebsWhatTheWearerHitsForTenSeconds() throws InterruptedException {
		wear("slot_ad", "mutant_mask");
		LivingEntity zombie = stillMob("zombie", 2);
		assertTrue(webAfterHits(zombie, true));
		// Unlike the costume, the mask webs only what the wearer hits.
		assertFalse(webAfterHits(zombie, false));
		BlockPos feet = zombie.blockPosition();
		assertTrue(hitUntilWeb(zombie, true));
		Thread.sleep(10_100); // the web's removal runs on wall-clock time
		// One tick lets the server act on the removal that came due during the sleep.
		run("tick 1");
		assertTrue(level().getBlockState(feet).isAir());
	}

	@Test
	void luciferHaloWithFullEnergyExecutesALowHealthTarget() {
		wear("slot_ad", "lucifer_halo");
		LivingEntity golem = stillMob("iron_golem", 2);
		// An iron golem has 100 max health, so 8 − 4 leaves 4, which is 4 % and below the 5 %
		// threshold.
		golem.setHealth(8); // 100 max: under 5 % after a 4-damage hit
		golem.hurt(level().damageSources().playerAttack(player()), 4);
		assertTrue(golem.isAlive(), "no energy yet");
		// 200 ticks is 10 seconds at 20 ticks a second; at 10 energy a second that reaches 100.
		run("tick 200"); // the halo's energy fills: 10 a second up to 100
		golem.invulnerableTime = 0;
		golem.hurt(level().damageSources().playerAttack(player()), 4);
		assertFalse(golem.isAlive());
		// The execute spends all of the energy and puts the item on cooldown.
		assertEquals(0, data().getDouble("lucifer_halo_energy"));
		assertTrue(player().getCooldowns().isOnCooldown(item("lucifer_halo")));
	}

	@Test
	void mikaelHaloSometimesBlocksAHitAndThenShieldsForThreeSeconds() {
		wearAt("slot_ad", "mikael_halo", 30, 0);
		LivingEntity zombie = stillMob("zombie", 2);
		// Hits are repeated, at most 60 times, until a block starts the shield timer.
		for (int i = 0; i < 60 && data().getInt("mikael_halo_active_timer") == 0; i++) {
			player().setHealth(player().getMaxHealth());
			player().invulnerableTime = 0;
			player().hurt(level().damageSources().mobAttack(zombie), 1);
		}
		// 60 ticks is the three-second shield.
		assertEquals(60, data().getInt("mikael_halo_active_timer"));
		assertEquals("MikaelYellow", player().getTeam().getName());
		run("tick 1");
		assertTrue(player().hasEffect(MobEffects.GLOWING));
		player().invulnerableTime = 0;
		player().hurt(level().damageSources().mobAttack(zombie), 5);
		assertEquals(player().getMaxHealth(), player().getHealth());
		// 65 ticks outlasts the 60-tick timer.
		run("tick 65"); // the shield ends and the player leaves the yellow team
		assertEquals(null, player().getTeam());
	}

	@Test
	void musketHatLengthensTheReach() {
		double block = player().getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
		double entity = player().getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
		wear("slot_ad", "musket_hat");
		run("tick 1");
		// The hat adds 5 to block reach and 3 to entity reach. Taking it off restores the base
		// block reach.
		assertEquals(block + 5, player().getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 0.001);
		assertEquals(entity + 3, player().getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 0.001);
		takeOff("slot_ad");
		run("tick 1");
		assertEquals(block, player().getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 0.001);
	}

	@Test
	void mephistoSwordOnTheGroundThrowsASwordAndRainsOrbs() {
		hold("mephisto_sword");
		LivingEntity golem = stillMob("iron_golem", 8);
		run("use");
		// The ground throw leaves the gauge at 7 and starts the ground cooldown.
		assertEquals(7, gauge(), 0.001);
		assertTrue(data().getInt("MephistoGroundCD") > 0);
		boolean orbs = false;
		for (int i = 0; i < 60; i++) {
			run("tick 1");
			// Checking every tick and OR-ing the result keeps a sighting of an orb, even if the
			// orb is gone by the end of the loop.
			orbs |= near(Display.ItemDisplay.class, 30).stream().anyMatch(e -> e.getTags().contains("MephistoFallingOrb"));
		}
		assertTrue(orbs, "orbs rained");
		assertTrue(hurt(golem));
	}

	@Test
	void mephistoSwordInTheAirLeavesAnExplodingClone() {
		hold("mephisto_sword");
		LivingEntity golem = stillMob("iron_golem", 8);
		run("key key.jump");
		// Two ticks after the jump the player is in the air, which selects the clone move instead
		// of the ground throw.
		run("tick 2");
		run("use");
		assertTrue(data().getInt("MephistoCloneCD") > 0);
		assertTrue(player().isInvisible() && player().hasEffect(MobEffects.LEVITATION));
		assertFalse(near(AlterEgoSummonEntity.class, 10).stream().filter(e -> e.getTags().contains("MephistoClone")).toList().isEmpty());
		// After 65 ticks the clone has exploded on the golem and the player is visible again.
		run("tick 65");
		assertTrue(hurt(golem));
		assertFalse(player().isInvisible());
	}

	@Test
	void minerWeaponPlantsATrapThatBlowsUpUnderAnEnemy() {
		hold("miner_weapon");
		run("use");
		assertTrue(player().getCooldowns().isOnCooldown(item("miner_weapon")));
		// orElseThrow fails the test if no tagged trap lies within 3 blocks.
		Display.ItemDisplay trap = near(Display.ItemDisplay.class, 3).stream().filter(e -> e.getTags().contains("MinerTrapEntity")).findFirst().orElseThrow();
		// The player moves 12 blocks away and 40 ticks pass before the zombie is put on the trap's
		// spot.
		player().teleportTo(0.5, 64, 12.5);
		run("tick 40");
		LivingEntity zombie = stillMob("zombie", 3);
		zombie.teleportTo(trap.getX(), 64, trap.getZ());
		run("tick 2");
		assertTrue(hurt(zombie));
		assertTrue(trap.isRemoved());
	}

	@Test
	void monkHatCaptivesMoveAgainWhenTheWearerLogsOutMidDash() {
		wear("slot_ad", "monk_hat");
		Mob zombie = (Mob) mobAhead("zombie", 3);
		pressSkill('X');
		// A captured mob carries a MonkCapturedBy key in its persistent data, and the dash turns
		// off its AI.
		assertTrue(within(10, () -> zombie.getPersistentData().contains("MonkCapturedBy")));
		assertTrue(zombie.isNoAi());
		run("relog");
		run("tick 1");
		// The relog ends the dash mid-way, and one tick later the captive's AI is back.
		assertFalse(zombie.isNoAi());
	}
}
