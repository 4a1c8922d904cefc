package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Stream;

import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The /maidtrade pool commands and the maid's trade menu they feed, the quest-menu command, and
 * the maid and Mephisto traders' homes. (/openfishgui is TradeQuestScreensTest's fish storage test;
 * /claimquest_ls and /claimdaily_ls are QuestSystemTest's.)
 */
class MaidQuestCommandTest extends GameTestBase {
	@AfterEach
	void dropCustomEntries() {
		run("/maidtrade delete diamond bar1");
		run("/maidtrade compass delete home");
		run("/execute in minecraft:overworld run tp @s 0 64 0"); // back from the Nether
	}

	static MobMaidEntity maid() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 2);
		maid.setNoAi(true);
		return maid;
	}

	@Test
	void aCustomExclusiveTradeIsListedAndOfferedAfterAReset() {
		String answer = run("/maidtrade add diamond 3 3 50 50 bar1");
		assertTrue(answer.contains("Success: diamond added to bar1 amount 3-3 price 50-50"), answer);
		assertTrue(run("/maidtrade itemlist bar1").contains("minecraft:diamond | amount 3-3 | price 50-50 | stock "));
		MobMaidEntity maid = maid();
		rightClick(maid);
		assertTrue(player().containerMenu instanceof MaidTradeMenu);
		run("press escape");
		assertTrue(run("/maidtrade reset").contains("Reset Maid trades in Overworld. Affected Maid: 1"));
		assertFalse(maid.getPersistentData().contains("MaidTrades"));
		maid.discard();
		for (int i = 0; i < 80; i++) { // a maid rolls its two exclusive trades from the pool at random (seeded by her UUID)
			MobMaidEntity next = maid();
			rightClick(next);
			MaidTradeMenu menu = (MaidTradeMenu) player().containerMenu;
			run("press escape");
			next.discard();
			if (Arrays.stream(menu.activeTrades).anyMatch(t -> t != null && t.resultItem == Items.DIAMOND && t.resultCount == 3 && t.costCount == 50))
				return;
		}
		throw new AssertionError("the custom diamond trade was never offered");
	}

	@Test
	void wrongMaidTradeEntriesAreRefused() {
		assertTrue(run("/maidtrade add no_such_item 1 1 1 1 bar1").contains("Failed: invalid item or invalid bar. Use bar1, bar3, or bar4."));
		assertTrue(run("/maidtrade add diamond 1 1 1 1 bar2").contains("Failed: invalid item or invalid bar."));
		assertTrue(run("/maidtrade delete diamond bar3").contains("No custom entry found for diamond in bar3"));
		assertTrue(run("/maidtrade add diamond 0 1 1 1 bar1").contains("Integer must not be less than 1"));
		assertTrue(run("/maidtrade itemlist bar9").contains("Unknown bar: bar9. Use bar1, bar2, bar3, or bar4."));
	}

	@Test
	void aCustomCompassIsListedAndDeleted() {
		assertTrue(run("/maidtrade compass add home village 10 20").contains("Success: compass home -> village added. Overworld only."));
		assertTrue(run("/maidtrade compass list").contains("home -> minecraft:village | price 10-20 [custom]"));
		assertTrue(run("/maidtrade compass delete home").contains("Deleted custom compass: home"));
		assertFalse(run("/maidtrade compass list").contains("[custom]"));
	}

	@Test
	void openQuestOpensTheQuestMenuForAnyPlayer() {
		var source = player().createCommandSourceStack().withPermission(0);
		level().getServer().getCommands().performPrefixedCommand(source, "openquest_ls_0");
		assertTrue(player().containerMenu instanceof QuestMenuMenu);
	}

	@Test
	void aMaidSpawnsBesideAPlacedOutpostAndForgetsItFarFromHome() {
		// Far from the spawn point, where no other test's player comes within the 128 blocks the player's check looks.
		run("/place structure minecraft:pillager_outpost 0 64 3000");
		run("/tp @s 0 64 3000");
		assertTrue(within(100, () -> !near(MobMaidEntity.class, 40).isEmpty())); // the player's check runs every 100 ticks
		MobMaidEntity maid = near(MobMaidEntity.class, 40).get(0);
		assertTrue(maid.getPersistentData().getBoolean("MaidVillageGuard"));
		assertTrue(maid.getPersistentData().getString("MaidHomeKey").contains("minecraft:pillager_outpost"));
		assertTrue(Math.abs(maid.getX()) < 30 && Math.abs(maid.getZ() - 3000) < 30, maid.position().toString());
		maid.teleportTo(0.5, 64, 3200); // as if she had wandered off (no line moves a mob)
		run("tick 1");
		assertFalse(maid.getPersistentData().contains("MaidVillageGuard"));
		assertFalse(maid.getPersistentData().contains("MaidHomeX"));
	}

	@Test
	void aMephistoTraderComesToAPlacedNetherFortressAndForgetsItFarFromHome() {
		run("/execute in minecraft:the_nether run tp @s 0 64 0");
		run("/place structure minecraft:fortress 0 64 0"); // in the player's level, the Nether
		ServerLevel nether = player().serverLevel();
		assertEquals(Level.NETHER, nether.dimension());
		assertTrue(within(100, () -> !nether.getEntitiesOfClass(MobMephistoEntity.class, player().getBoundingBox().inflate(40)).isEmpty()));
		MobMephistoEntity mephisto = nether.getEntitiesOfClass(MobMephistoEntity.class, player().getBoundingBox().inflate(40)).get(0);
		assertTrue(mephisto.getPersistentData().getBoolean("MephistoNetherTrader"));
		mephisto.teleportTo(300, 64, 0); // as if he had wandered off (no line moves a mob)
		run("tick 1");
		assertFalse(mephisto.getPersistentData().contains("MephistoNetherTrader"));
		assertEquals(0, mephisto.getPersistentData().getInt("MephistoTraderHomeX"));
		mephisto.discard(); // the reset clears only the overworld
	}

	@Test
	void aMaidsStructureCompassPointsAtThePlacedStructure() {
		MobMaidEntity maid = maid();
		rightClick(maid);
		MaidTradeMenu menu = (MaidTradeMenu) player().containerMenu;
		int trade = 0;
		while (menu.activeTrades[trade] == null || !menu.activeTrades[trade].compass)
			trade++;
		// Nearer than any other test's structure, and farther than the 8 chunks the maid and Developer K spawns look.
		run("/place structure " + menu.activeTrades[trade].structureId + " 0 64 -400");
		data().putInt("LostSagaPeso", menu.activeTrades[trade].costCount);
		TradeQuestScreensTest.pickTrade(trade, 18, 8);
		run("click slot 0");
		ItemStack compass = Stream.concat(Stream.of(menu.getCarried()), player().getInventory().items.stream()).filter(s -> s.is(Items.COMPASS)).findFirst().orElseThrow();
		assertEquals(GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 64, -400)), compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow());
	}
}
