/*
 * Tests the Developer K boss: the shared devk helper spawns it at a given level,
 * DeveloperKHandler.setAngry or the trade menu's buttons make it angry, and /lsmod devskill and
 * /lsmod devatt force single skills or basic attacks. Each test reads the outcome from the boss's
 * persistent data and equipment, the player's health and effects, chat messages, nearby display
 * entities or the client-side DeveloperKBossClientData. Several numbers depend on the level passed
 * to devk: at level 1 a 15-point hit is cut to 4, and at level 100 the magnet lasts 500 ticks.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * The Developer K jobs: the boss spawned with /lsmod devk as an operator does, calm
 * (trader) or angry (after its challenge), its skills forced with /lsmod devskill|devatt, and the
 * rules those rest on.
 */
class DeveloperKBossTest extends GameTestBase {
	@Test
	void angryDeveloperKTargetsThePlayerPutsOnItsGearAndCastsOverTicks() {
		DeveloperKEntity devk = devk(1);
		DeveloperKHandler.setAngry(devk, player());
		assertTrue(devk.isAngryMode());
		assertEquals(player(), devk.getTarget());
		run("tick 2");
		// Passes when at least one of head or chest is filled two ticks after it turns angry.
		assertFalse(devk.getItemBySlot(EquipmentSlot.HEAD).isEmpty() && devk.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
		run("tick 120");
		// A cast leaves an entry in DevKSkillCooldowns, so an empty compound after 120 ticks means
		// no skill fired.
		assertFalse(devk.getPersistentData().getCompound("DevKSkillCooldowns").isEmpty(), "a skill was cast: " + devk.getPersistentData());
	}

	@Test
	void aDeveloperKSpawnsBesideAPlacedVillageAndLeavesItsGuardFarFromIt() {
		// Far from the spawn point, where no other test's player comes within the 128 blocks the player's check looks.
		run("/place structure minecraft:village_plains 3000 64 0");
		run("/tp @s 3000 64 0");
		// The player is teleported first so the periodic check runs with the placed village
		// nearby.
		assertTrue(within(100, () -> !near(DeveloperKEntity.class, 40).isEmpty())); // the player's check runs every 100 ticks
		DeveloperKEntity devk = near(DeveloperKEntity.class, 40).get(0);
		var data = devk.getPersistentData();
		assertTrue(data.getBoolean("DeveloperKVillageGuard"));
		// The boss must appear within 30 blocks of the village placed at x 3000, z 0.
		assertTrue(Math.abs(devk.getX() - 3000) < 30 && Math.abs(devk.getZ()) < 30, devk.position().toString());
		devk.teleportTo(3200, 64, 0); // as if it had wandered off (no line moves a mob)
		run("tick 1");
		// Two hundred blocks from the village it stops being a guard, and its home X is reset to
		// where it now stands.
		assertFalse(data.getBoolean("DeveloperKVillageGuard"));
		assertEquals(devk.getX(), data.getDouble("DevKHomeX"), 0.5);
	}

	@Test
	void aCalmDeveloperKCannotBeTargetedByMobs() {
		DeveloperKEntity devk = devk(1);
		Mob zombie = (Mob) mobAhead("zombie", 8);
		zombie.setTarget(devk);
		// The refusal happens in the setTarget call itself, before any tick runs.
		assertNull(zombie.getTarget());
		run("tick 1");
		// The calm boss picks no target of its own either.
		assertNull(devk.getTarget());
	}

	@Test
	void rightClickingACalmDeveloperKOpensItsTradesAndItFacesThePlayer() {
		DeveloperKEntity devk = devk(1);
		rightClick(devk);
		assertTrue(player().containerMenu instanceof DevTradeMenu);
		assertTrue(devk.getPersistentData().contains("DevKTrades"));
		// The clicking player's UUID is stored as the one the boss faces.
		assertEquals(player().getUUID(), devk.getPersistentData().getUUID("DevKGoodFocusUUID"));
	}

	@Test
	void theChallengeButtonStartsTheFight() {
		DeveloperKEntity devk = devk(1);
		rightClick(devk);
		int mark = messageMark();
		button("FIGHT");
		// The first button opens the confirmation; the second starts the fight and closes the
		// trade menu.
		button("FIGHT NOW"); // the confirmation's challenge button
		assertTrue(devk.isAngryMode());
		assertEquals(player(), devk.getTarget());
		assertTrue(messagesFrom(mark).contains("[Developer K] FIGHTING MODE STARTED!"), messagesFrom(mark).toString());
		assertFalse(player().containerMenu instanceof DevTradeMenu);
	}

	@Test
	void meleeOnAnAngryDeveloperKHurtsItAndShowsTheDamageAndTheTotal() {
		DeveloperKEntity devk = devk(1);
		// Placed just ahead of the player so the melee attack reaches it.
		devk.teleportTo(0.5, 64, 2.0);
		DeveloperKHandler.setAngry(devk, player()); // hit before its opening combo can move it
		int mark = messageMark();
		run("attack " + devk.getId());
		assertTrue(devk.getHealth() < devk.getMaxHealth());
		// The damage number appears as a text display tagged DevKDamageText within 8 blocks, and
		// the running total goes to chat.
		assertTrue(near(Display.TextDisplay.class, 8).stream().anyMatch(t -> t.getTags().contains("DevKDamageText")));
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.startsWith("Total Damage: ")), messagesFrom(mark).toString());
	}

	@Test
	void developerKsHitsAreCappedByItsLevel() {
		DeveloperKEntity devk = devk(1);
		player().hurt(level().damageSources().mobAttack(devk), 15); // the boss's hit, through the host's damage entry point
		// 15 requested becomes 4 taken: at level 1 the boss's hit is capped at 4.
		assertEquals(player().getMaxHealth() - 4, player().getHealth(), 0.01);
	}

	@Test
	void oldWeaponDataAndWeaponEntitiesAreCleanedAway() {
		DeveloperKEntity devk = devk(1);
		// Stale data is planted on purpose: an old weapon id, a spear in the main hand and an item
		// display flagged as a stone projectile; one tick must clear all three.
		devk.getPersistentData().putInt("DevK_WeaponId", 3);
		devk.setItemSlot(EquipmentSlot.MAINHAND, item("alpha_spear").getDefaultInstance());
		var display = spawn("minecraft:item_display", 2, 0, 2);
		display.getPersistentData().putBoolean("DevKStoneProjectile", true);
		run("tick 1");
		assertFalse(devk.getPersistentData().contains("DevK_WeaponId"));
		assertTrue(devk.getMainHandItem().isEmpty());
		assertTrue(display.isRemoved());
	}

	@Test
	void theFightsLevelAndTimerReachTheClient() {
		DeveloperKEntity devk = devk(37);
		DeveloperKHandler.setAngry(devk, player());
		// Twelve ticks let the boss state reach the client store that getFirstActive reads.
		run("tick 12");
		DeveloperKBossClientData.Data info = DeveloperKBossClientData.getFirstActive();
		assertNotNull(info);
		assertEquals(37, info.level);
		// The timer must sit just under 6000 after the 12 ticks, so it counts down from near that
		// value.
		assertTrue(info.timerTicks > 5900 && info.timerTicks < 6000, "timer " + info.timerTicks);
	}

	@Test
	void basicPunchHitsAndKnocksThePlayerBack() {
		devk(1);
		String answer = run("/lsmod devatt punch");
		assertTrue(answer.contains("DevK forced basic attack: §fpunch"), answer);
		// The punch takes exactly 2 health and pushes the player toward negative z, away from the
		// boss ahead.
		assertEquals(player().getMaxHealth() - 2, player().getHealth(), 0.01);
		assertTrue(player().getDeltaMovement().z < -0.5, "pushed away from the boss: " + player().getDeltaMovement());
	}

	/** The boss skills scale with its level: at level 100 the magnet lasts 500 ticks (300 at level 1). */
	@Test
	void helmetSkillMagnetHitsAndMagnetisesThePlayerByTheBossLevel() {
		devk(100);
		run("/lsmod devskill magnethelm");
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_MAGNET));
		// A tolerance of 2 ticks allows for ticks passing between the cast and the read.
		assertEquals(500, player().getEffect(LostSagaItemModMobEffects.NEW_MAGNET).getDuration(), 2);
		assertTrue(player().getHealth() < player().getMaxHealth());
	}

	@Test
	void helmetSkillSanctuaryPutsBackTheGroundWithItsContents() {
		devk(1); // the sanctuary's disc lies in the ground under the boss at 0 64 4
		// The dimensional anvil is set into the disc's area with a levelled armor put in its slot
		// 0, so the later check can see whether the block's contents survive the swap.
		run("equip mainhand minecraft:iron_pickaxe");
		run("break 2 63 4");
		place("lost_saga_item:dimensional_anvil", 2, 63, 4);
		level(hold("berserk_armor"), 5, 0);
		run("use 2 63 4");
		clickInto(0, 0);
		run("press escape");
		run("/lsmod devskill druidcirclet");
		// While the sanctuary holds, the anvil's block is moss.
		assertEquals(Blocks.MOSS_BLOCK, level().getBlockState(new BlockPos(2, 63, 4)).getBlock());
		// 205 ticks outlast the sanctuary; reopening the block must show the same armor back in
		// slot 0.
		run("tick 205");
		run("use 2 63 4");
		assertTrue(player().containerMenu.getSlot(0).getItem().is(item("berserk_armor")), player().containerMenu.getSlot(0).getItem().toString());
	}

	@Test
	void armorSkillAvengerMarksThePlayer() {
		devk(1);
		run("/lsmod devskill avengerarmor");
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.NEW_AVENGER));
	}

	@Test
	void accessorySkillWarHornStunsThePlayerUntilTheNextHit() {
		DeveloperKEntity devk = devk(1);
		run("/lsmod devskill warhorn");
		assertTrue(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		// Weakness at amplifier 10 is part of the stun; the next hit from the boss must end the
		// stun.
		assertEquals(10, player().getEffect(MobEffects.WEAKNESS).getAmplifier());
		player().hurt(level().damageSources().mobAttack(devk), 1);
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
	}

	@Test
	void extraSkillBerserkArmorEnragesTheBoss() {
		DeveloperKEntity devk = devk(1);
		run("/lsmod devskill berserkarmor");
		assertTrue(devk.hasEffect(LostSagaItemModMobEffects.NEW_BERSERK));
		// Amplifier 1 is Strength II on the boss.
		assertEquals(1, devk.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
	}

	@Test
	void theGardenerHatMakesTheBossImmune() {
		DeveloperKEntity devk = devk(1);
		run("/lsmod devskill gardenerhat");
		devk.hurt(level().damageSources().playerAttack(player()), 10);
		// After the gardener hat, a 10-point player hit leaves the boss at full health.
		assertEquals(devk.getMaxHealth(), devk.getHealth());
	}

	@Test
	void aLowerHealthPhaseChangesTheBossGear() {
		DeveloperKEntity devk = devk(1);
		DeveloperKHandler.setAngry(devk, player());
		run("tick 2");
		// Head and chest items joined into one string so a change in either slot counts as a gear
		// change.
		var gear = devk.getItemBySlot(EquipmentSlot.HEAD).getItem() + "/" + devk.getItemBySlot(EquipmentSlot.CHEST).getItem();
		// Half health is set directly to enter the lower phase without a fight.
		devk.setHealth(devk.getMaxHealth() * 0.5f);
		run("tick 2");
		assertFalse(gear.equals(devk.getItemBySlot(EquipmentSlot.HEAD).getItem() + "/" + devk.getItemBySlot(EquipmentSlot.CHEST).getItem()));
	}

	@Test
	void wrongDevkCommandsAreRefused() {
		// Checked before any boss is spawned, so the 30-block search finds nothing.
		assertTrue(run("/lsmod devskill magnethelm").contains("§cNo Developer K found within 30 blocks."));
		devk(1);
		assertTrue(run("/lsmod devskill nosuchskill").contains("§cUnknown DevK skill: §fnosuchskill"));
		assertTrue(run("/lsmod devatt nosuch").contains("§cUnknown DevK basic attack: §fnosuch"));
		// Brigadier's integer range refuses a level below 1 before the command runs.
		String answer = run("/lsmod devk 0");
		assertTrue(answer.contains("Integer must not be less than 1"), answer);
	}

	@Test
	void armorSkillIcemanArmorsIcicleHurtsAndFreezesThePlayer() {
		devk(1);
		run("/lsmod devskill icemanarmor");
		assertTrue(within(60, () -> player().hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)));
		// The icicle takes exactly 4 health from the player as well as freezing.
		assertEquals(player().getMaxHealth() - 4, player().getHealth(), 0.01);
	}
}
