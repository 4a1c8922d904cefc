/*
 * JUnit tests type /lsmod subcommands through run, which returns the feedback as a string. They
 * check the reply text, then the player's data, effects, gear or nearby entities.
 * LostSagaCommand.isFriendlyFire is a static flag shared by every test, so friendlyFireBackOn
 * restores it after each one. Wrong arguments must come back with the host's own parser errors and
 * leave state untouched.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.quest.LostSagaDailyQuestData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The /lsmod family (LostSagaCommand), as an operator types it, and its wrong-argument errors. */
class LostSagaCommandTest extends GameTestBase {
	/**
	 * Runs after every test so a test that turns friendly fire off cannot leak into the next. The
	 * permission test relies on the flag being true.
	 */
	@AfterEach
	void friendlyFireBackOn() {
		LostSagaCommand.isFriendlyFire = true;
	}

	@Test
	void devCheatKeepsCooldownsClearAndTheGaugeFull() {
		// With the cheat on, a cast leaves MagHelm_CD at 0, no item cooldown and a full gauge.
		assertTrue(run("/lsmod cheat true").contains("§6[Lost Saga] §eDev cheat: §aTRUE"));
		wear("slot_ad", "magnet_helmet");
		pressSkill('X');
		run("tick 2");
		assertEquals(0, data().getInt("MagHelm_CD"));
		assertFalse(player().getCooldowns().isOnCooldown(item("magnet_helmet")));
		assertEquals(LostSagaGaugeHandler.getMaxGauge(player()), gauge(), 0.001);
		// Once the cheat is off, 30 ticks let the cast's lock pass so the next press is taken.
		// That press starts the cooldown.
		assertTrue(run("/lsmod cheat false").contains("§cFALSE"));
		run("tick 30");
		pressSkill('X');
		run("tick 2");
		assertTrue(data().getInt("MagHelm_CD") > 0);
	}

	@Test
	void relicAndFishingLevelsAreSetAndTheirXpCleared() {
		data().putInt("LSRelic_XP", 50); // XP part way to a level, which no line gives in a test's time
		data().putInt("LsFish_XP", 70);
		assertTrue(run("/lsmod relic level 40").contains("§6[Lost Saga] §aRelic Hunting level set to §f40"));
		assertTrue(run("/lsmod fishing level 12").contains("§6[Lost Saga] §aFishing level set to §f12"));
		// Setting a level also clears the XP toward the next one.
		assertEquals(40, data().getInt("LSRelic_Level"));
		assertEquals(0, data().getInt("LSRelic_XP"));
		assertEquals(12, data().getInt("LsFish_Level"));
		assertEquals(0, data().getInt("LsFish_XP"));
	}

	@Test
	void dailyResetRollsTheDayAgain() {
		LostSagaDailyQuestData.root(player()).putBoolean("TopClaimed", true); // today's gift already taken
		String answer = run("/lsmod daily reset");
		assertTrue(answer.contains("§6[Lost Saga] §aDaily quests reset for §f"), answer);
		// The reset rolls the day again, so the top gift counts as unclaimed once more.
		assertFalse(LostSagaDailyQuestData.isTopClaimed(player()));
	}

	@Test
	void statAndEvoSetEveryCarriedAndWornGear() {
		ItemStack worn = wear("slot_asd", "magnet_armor");
		ItemStack held = hold("magic_sword");
		String answer = run("/lsmod stat 15");
		// changed: 2 counts the worn armor and the held sword.
		assertTrue(answer.contains("§6[Lost Saga] §aAll gear stat set to +15 §7changed: §f2"), answer);
		run("/lsmod evo 2");
		for (ItemStack stack : new ItemStack[] {worn, held}) {
			assertEquals(15, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"));
			assertEquals(2, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel"));
		}
	}

	@Test
	void devkSpawnsTheBossAtItsLevelAndDevcomForcesACombo() {
		run("/lsmod devk 7");
		// The boss is found within 3 blocks. Its level is read back through
		// DeveloperKBossLevelHandler.
		DeveloperKEntity devk = near(DeveloperKEntity.class, 3).get(0);
		assertEquals(7, DeveloperKBossLevelHandler.getLevel(devk));
		String answer = run("/lsmod devcom 3");
		assertTrue(answer.contains("§6[Lost Saga] §aDevK forced combo: §f3"), answer);
	}

	@Test
	void diceForcesTheChosenFace() {
		run("/lsmod dice 21"); // faces 21–25: Swift Feet
		// Swift Feet gives Speed with amplifier 1.
		assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
	}

	@Test
	void friendlyFireToggleIsAnnouncedAndSet() {
		// The flag and the announcement change together, in both directions.
		assertTrue(run("/lsmod ff false").contains("§6[Lost Saga] §eFriendly Fire: §cOFF"));
		assertFalse(LostSagaCommand.isFriendlyFire);
		assertTrue(run("/lsmod ff true").contains("§aON"));
		assertTrue(LostSagaCommand.isFriendlyFire);
	}

	@Test
	void clearDisplayRemovesTheModsDisplaysAndTemporaryBlocks() {
		hold("miner_weapon");
		run("use"); // plants a trap display
		BlockPos wall = new BlockPos(3, 64, 3);
		place("lost_saga_item:barrier_wall", 3, 64, 3);
		String answer = run("/lsmod cleardisplay radius 8");
		assertTrue(answer.contains("§6[Lost Saga] §aDisplay cleanup radius §f8"), answer);
		// The trap's item display within 8 blocks and the barrier wall block are both cleared.
		assertTrue(near(Display.ItemDisplay.class, 8).isEmpty());
		assertTrue(level().getBlockState(wall).is(Blocks.AIR));
	}

	@Test
	void recoverHeldGivesBackAnItemAStanceKeptWhenItWasCutShort() {
		// Before any stance has saved a held item, the command reports that nothing is stored.
		assertTrue(run("/lsmod recoverheld").contains("§6[Lost Saga] §cNo saved held item data found on this player."));
		wear("slot_ad", "laser_goggles");
		run("equip mainhand minecraft:iron_pickaxe");
		pressSkill('X'); // the stance takes the hands
		data().putBoolean("LaserActive", false); // the stance state lost without its end running
		assertTrue(player().getMainHandItem().isEmpty());
		String answer = run("/lsmod recoverheld");
		assertTrue(answer.contains("§6[Lost Saga] §aRecovered saved held item(s)."), answer);
		// The command gives back the pickaxe the stance took, even though the stance never ran its
		// end.
		assertTrue(player().getMainHandItem().is(Items.IRON_PICKAXE));
	}

	@Test
	void refreshClearsLocksStunsAndHarmfulEffects() {
		cast("slot_ad", "lightning_mage_hat", 'X'); // its cast locks the caster
		player().addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 200, 0));
		player().addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
		player().setNoGravity(true);
		String answer = run("/lsmod refresh");
		// One refresh clears the stun, the poison, the cast lock and no-gravity.
		assertTrue(answer.contains("§6[Lost Saga] §aEmergency refreshed: §f"), answer);
		assertFalse(player().hasEffect(LostSagaItemModMobEffects.LOST_SAGA_STUN));
		assertFalse(player().hasEffect(MobEffects.POISON));
		assertFalse(LostSagaCastLockHandler.isLocked(player()));
		assertFalse(player().isNoGravity());
	}

	@Test
	void wrongArgumentsAreAnsweredWithTheHostsErrorAndChangeNothing() {
		// 31 is one past the top of the stat range, 30, so the host's parser rejects it.
		String answer = run("/lsmod stat 31");
		assertTrue(answer.contains("Integer must not be more than 30"), answer);
		answer = run("/lsmod cheat maybe");
		assertTrue(answer.contains("Invalid bool"), answer);
		// The rejected bool leaves the dev-cheat flag unset.
		assertFalse(data().getBoolean("LsmodDevCheat"));
		answer = run("/lsmod relic");
		assertTrue(answer.contains("Unknown or incomplete command"), answer);
		answer = run("/lsmod refresh nobody");
		// Either error text is accepted for an unknown player name.
		assertTrue(answer.contains("No player was found") || answer.contains("§cNo online player matched."), answer);
	}

	@Test
	void aSourceWithoutOperatorRightsCannotUseLsmod() {
		// Permission level 0 gives no operator rights. Friendly fire staying true shows the
		// command did not run.
		var source = player().createCommandSourceStack().withPermission(0);
		level().getServer().getCommands().performPrefixedCommand(source, "lsmod ff false");
		assertTrue(LostSagaCommand.isFriendlyFire);
	}
}
