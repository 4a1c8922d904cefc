package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.QuestMenuMenu;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs J82–J88: the /maidtrade pool commands and the maid's trade menu they feed, the quest-menu command, and
 * the maid and Mephisto traders' homes. (J83, /openfishgui, is TradeQuestScreensTest's fish storage test; J85/J86,
 * /claimquest_ls and /claimdaily_ls, are QuestSystemTest's.)
 */
class MaidQuestCommandTest extends GameTestBase {
	@AfterEach
	void dropCustomEntries() {
		run("/maidtrade delete diamond bar1");
		run("/maidtrade compass delete home");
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
	void aGuardMaidWanderingTooFarFromHomeForgetsIt() {
		MobMaidEntity maid = maid();
		maid.getPersistentData().putBoolean("MaidVillageGuard", true); // as a village spawn leaves its guard (no line spawns one there)
		maid.getPersistentData().putInt("MaidHomeX", 200);
		maid.getPersistentData().putInt("MaidHomeZ", 0);
		run("tick 1");
		assertFalse(maid.getPersistentData().contains("MaidVillageGuard"));
		assertFalse(maid.getPersistentData().contains("MaidHomeX"));
	}

	@Test
	void aMephistoTraderTooFarFromItsFortressForgetsIt() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 4);
		mephisto.setNoAi(true);
		mephisto.getPersistentData().putBoolean("MephistoNetherTrader", true); // as a fortress spawn leaves its trader
		mephisto.getPersistentData().putInt("MephistoTraderHomeX", 300);
		run("tick 1");
		assertFalse(mephisto.getPersistentData().contains("MephistoNetherTrader"));
		assertEquals(0, mephisto.getPersistentData().getInt("MephistoTraderHomeX"));
	}
}
