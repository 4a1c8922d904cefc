/*
 * Opens each screen the way a player would, by a command, a key, a right-click on a trader or a
 * network request. It then works the screen through clicks on screen points and slots and checks
 * the result the server keeps. pickTrade() turns a trade index into a row click and scrolls the
 * list first when the row lies below the shown rows. shiftClick() takes a trade's result at once.
 * The points passed to click() follow each screen's layout numbers, so a layout change needs them
 * changed here too. Trade tests fill the wallet through the LostSagaPeso key and then compare
 * wallet, stock and inventory.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.client.gui.DevTradeScreen;
import net.mcreator.lostsagaitem.client.gui.FishGuiScreen;
import net.mcreator.lostsagaitem.client.gui.LostSagaWardrobeScreen;
import net.mcreator.lostsagaitem.client.gui.MetalDetectorScreen;
import net.mcreator.lostsagaitem.client.gui.MoonlightGuiScreen;
import net.mcreator.lostsagaitem.client.gui.QuestMenuScreen;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.network.RelicOpenDetectorPayload;
import net.mcreator.lostsagaitem.quest.LostSagaQuestData;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.MephistoTradeMenu;
import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The quest book, the DevK, Maid and Mephisto trades, the fish storage, the
 * wardrobe, the metal detector and the Moonlight fishing screens, each opened by its own trigger and worked through
 * the clicks its screen sends.
 */
class TradeQuestScreensTest extends GameTestBase {
	static AbstractContainerMenu menu() {
		// It is an InventoryMenu when no other screen is open.
		return player().containerMenu;
	}

	/** A click on a slot with Shift held, which moves its stack at once. */
	static void shiftClick(int slot) {
		run("hold shift");
		run("click slot " + slot);
		// Shift is released so later clicks in the same test are plain.
		run("release shift");
	}

	/** A click on a row of a trade screen's list (rows of the given height from 5,16), scrolled down first when the row is below the shown ones. */
	static void pickTrade(int trade, int rowHeight, int shown) {
		AbstractContainerScreen<?> screen = screen();
		// With 7 rows shown, trade 9 gives scrolled = 9 - 7 + 1 = 3, so the list moves down 3 and
		// trade 9 lands on the last shown row. Trades 0 to 6 give 0 and need no scroll.
		int scrolled = Math.max(0, trade - shown + 1);
		if (scrolled > 0) {
			// A click on the top row puts the pointer over the list before the scroll.
			click(screen, 10, 16 + rowHeight / 2);
			run("scroll down " + scrolled);
		}
		// The row's centre is 16 + (row within view) × height + half a height. With height 20 the
		// third shown row sits at 16 + 40 + 10 = 66.
		click(screen, 10, 16 + (trade - scrolled) * rowHeight + rowHeight / 2);
	}

	@Test
	void questBookClaimsADoneQuestWhenItsRewardIsClicked() {
		unlockSecondSet();
		run("key Swap to Set 02"); // "Swap Set" is done and sorts first
		run("tick 2");
		run("/openquest_ls_0");
		QuestMenuScreen screen = screen();
		int mark = messageMark();
		// The last reward slot of the first listed quest, the same point the next test clicks on a
		// quest still in progress.
		click(screen, 332 - 76 + 8, 35 + 2 + 5 + 8); // its last reward slot
		assertTrue(LostSagaQuestData.isClaimed(player(), "swap_set_1"));
		assertTrue(messagesFrom(mark).contains("§7Quest reward claimed: Swap Set"), messagesFrom(mark).toString());
		assertEquals(1, player().getInventory().countItem(item("gear_chest")));
	}

	@Test
	void questBookDoesNotClaimAQuestInProgress() {
		run("/openquest_ls_0");
		QuestMenuScreen screen = screen();
		click(screen, 332 - 76 + 8, 35 + 2 + 5 + 8);
		// No Claimed_ entry may exist, and the inventory stays empty.
		assertTrue(LostSagaQuestData.get(player()).getAllKeys().stream().noneMatch(k -> k.startsWith("Claimed_")));
		assertTrue(player().getInventory().items.stream().allMatch(ItemStack::isEmpty));
	}

	@Test
	void questSearchTakesTheInventoryKeysLetterFirst() {
		run("/openquest_ls_0");
		QuestMenuScreen screen = screen();
		click(screen, 332 - 112 + 10, 18); // the search box
		// E is the default inventory key. The letters must reach the box, so the quest screen
		// stays open and the box reads eat.
		run("type eat");
		assertTrue(Minecraft.getInstance().screen == screen);
		assertTrue(run("screen").contains("EditBox \"eat\""));
	}

	@Test
	void devkTradeSellsAnUnlockedTradeForWalletPeso() {
		rightClick(devk(1));
		DevTradeMenu menu = (DevTradeMenu) menu();
		assertTrue(Minecraft.getInstance().screen instanceof DevTradeScreen);
		// The wallet is filled after the menu opens, and the cost is taken from this persistent
		// count.
		data().putInt("LostSagaPeso", 1_000_000);
		int trade = 0;
		while (!menu.isTradeUnlocked(trade))
			trade++;
		DevTradeMenu.TradeDef def = menu.activeTrades[trade];
		pickTrade(trade, 20, 7);
		shiftClick(0);
		assertEquals(1_000_000 - def.costCount, peso());
		assertEquals(def.resultCount, player().getInventory().countItem(def.resultItem));
		// Stock counts sales, so one purchase leaves it at 1.
		assertEquals(1, def.stock);
	}

	@Test
	void devkTradeDropsWhatAFullInventoryCannotTake() {
		DeveloperKEntity devk = devk(1);
		rightClick(devk);
		run("press escape");
		// The saved list is edited between openings, so the reopened menu reads a result count of
		// 10.
		devk.getPersistentData().getList("DevKTrades", 10).getCompound(0).putInt("ResultCount", 10); // a trade of 10 (its counts are rolled)
		rightClick(devk);
		data().putInt("LostSagaPeso", 1_000_000);
		DevTradeMenu.TradeDef def = ((DevTradeMenu) menu()).activeTrades[0];
		// 35 stacks of dirt fill all but one of the 36 main slots. The last holds the result one
		// short of a full stack, so of the 10 only 1 fits and 9 drop nearby.
		run("give minecraft:dirt " + 35 * 64);
		player().getInventory().add(new ItemStack(def.resultItem, def.resultItem.getDefaultMaxStackSize() - 1));
		pickTrade(0, 20, 7);
		shiftClick(0);
		assertEquals(9, near(ItemEntity.class, 3).stream().filter(e -> e.getItem().is(def.resultItem)).mapToInt(e -> e.getItem().getCount()).sum());
	}

	@Test
	void devkTradeRefusesALockedTradeAndAnEmptyWallet() {
		rightClick(devk(1));
		DevTradeMenu menu = (DevTradeMenu) menu();
		int locked = 0;
		// The bound on TOTAL_TRADES stops the search at the end when every trade is unlocked.
		while (locked < DevTradeMenu.TOTAL_TRADES && menu.isTradeUnlocked(locked))
			locked++;
		pickTrade(locked, 20, 7);
		// -1 means no selection: a locked row cannot be chosen.
		assertEquals(-1, menu.getSelectedTrade());
		pickTrade(0, 20, 7);
		// The wallet was never filled, so the shift-click yields nothing and stock stays 0.
		shiftClick(0);
		assertEquals(0, player().getInventory().countItem(menu.activeTrades[0].resultItem));
		assertEquals(0, menu.activeTrades[0].stock);
	}

	/** The fish storage, opened with /openfishgui. */
	@Test
	void fishStorageScreenSelectsTheBait() {
		run("/openfishgui");
		assertTrue(Minecraft.getInstance().screen instanceof FishGuiScreen);
		FishGuiScreen screen = screen();
		// Each bait box is clicked 10 in from its corner, lunar at x 317 and worm at 281.
		click(screen, 317 + 10, 55 + 10); // the lunar bait box
		assertEquals(FishStorageData.BAIT_LUNAR, FishStorageData.getSelectedBait(player()));
		click(screen, 281 + 10, 55 + 10); // the worm bait box
		assertEquals(FishStorageData.BAIT_WORM, FishStorageData.getSelectedBait(player()));
	}

	@Test
	void wardrobeSetLabelSwapsToThatSetAndItsTabGoesBackToTheInventory() {
		unlockSecondSet();
		run("/openwardrobe_ls_0");
		LostSagaWardrobeScreen screen = screen();
		int labelWidth = Minecraft.getInstance().font.width("S2");
		// The x subtracts the label's width from 26 - 3, so the click lands one pixel inside the
		// label's left edge whatever width the font gives S2.
		click(screen, 26 - 3 - labelWidth + 1, 15 + 19 + 5 + 2); // "S2"
		// Choosing a set closes the screen, and the swap shows in the data after the ticks that
		// follow.
		assertNull(Minecraft.getInstance().screen);
		run("tick 2");
		assertEquals(2, data().getInt("ActiveLostSagaSlot"));
		run("/openwardrobe_ls_0");
		screen = screen();
		click(screen, -32 + 1 + 4, 9 + 4); // the back tab
		assertTrue(Minecraft.getInstance().screen instanceof InventoryScreen);
		assertTrue(menu() instanceof InventoryMenu);
		data().putInt("ActiveLostSagaSlot", 1); // back to the first set: the client keeps its own copy of the slot
		run("tick 1");
	}

	@Test
	void maidSellsATradeForWalletPesoAndCountsItsStock() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 3);
		rightClick(maid);
		MaidTradeMenu menu = (MaidTradeMenu) menu();
		int trade = 0;
		// Empty and compass entries are skipped, leaving a plain item sale.
		while (menu.activeTrades[trade] == null || menu.activeTrades[trade].compass)
			trade++;
		MaidTradeMenu.TradeDef def = menu.activeTrades[trade];
		// Funds of cost + 7 leave exactly 7 after one sale.
		data().putInt("LostSagaPeso", def.costCount + 7);
		pickTrade(trade, 18, 8);
		// A plain click may leave the result on the cursor, so the check accepts either the cursor
		// or the inventory.
		run("click slot 0");
		assertEquals(7, peso());
		assertTrue(menu.getCarried().is(def.resultItem) || player().getInventory().countItem(def.resultItem) > 0);
		assertEquals(1, def.stock);
		// The sale is written to the maid's saved list too, so the stock outlives the menu.
		assertEquals(1, maid.getPersistentData().getList("MaidTrades", 10).getCompound(trade).getInt("Stock"));
	}

	@Test
	void maidKeepsTheResultWhenTheWalletIsShort() {
		MobMaidEntity maid = (MobMaidEntity) spawn("lost_saga_item:mob_maid", 0, 0, 3);
		rightClick(maid);
		MaidTradeMenu menu = (MaidTradeMenu) menu();
		MaidTradeMenu.TradeDef def = menu.activeTrades[0];
		// One peso short: the click takes nothing, the cursor stays empty and stock stays 0.
		data().putInt("LostSagaPeso", def.costCount - 1);
		pickTrade(0, 18, 8);
		run("click slot 0");
		assertEquals(def.costCount - 1, peso());
		assertTrue(menu.getCarried().isEmpty());
		assertEquals(0, def.stock);
	}

	@Test
	void mephistoBartersATradeForItsCostItems() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 2);
		rightClick(mephisto);
		MephistoTradeMenu menu = (MephistoTradeMenu) menu();
		int trade = 0;
		// a plain barter, whose result cannot pay for the next one (a shift-click trades again while it can)
		while (menu.activeTrades[trade] == null || menu.activeTrades[trade].resultMode != 0 || menu.activeTrades[trade].costItem == menu.activeTrades[trade].resultItem)
			trade++;
		MephistoTradeMenu.TradeDef def = menu.activeTrades[trade];
		// Exactly one trade's cost is given, so after the shift-click none of it is left.
		player().getInventory().add(new ItemStack(def.costItem, def.costCount));
		pickTrade(trade, 18, 8);
		shiftClick(0);
		assertEquals(0, player().getInventory().countItem(def.costItem));
		assertTrue(player().getInventory().countItem(def.resultItem) >= def.resultCount);
		assertEquals(1, def.stock);
	}

	@Test
	void mephistoKeepsTheStockThatAnotherMenuOnItSaved() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 2);
		rightClick(mephisto);
		MephistoTradeMenu menu = (MephistoTradeMenu) menu();
		int trade = 0;
		while (menu.activeTrades[trade].resultMode != 0 || menu.activeTrades[trade].costItem == menu.activeTrades[trade].resultItem)
			trade++;
		// Any trade other than the chosen one.
		int other = trade == 0 ? 1 : 0;
		// a second player's menu on this Mephisto sold the other trade meanwhile (the launcher has one player)
		mephisto.getPersistentData().getList("MephistoTrades", 10).getCompound(other).putInt("Stock", 1);
		MephistoTradeMenu.TradeDef def = menu.activeTrades[trade];
		player().getInventory().add(new ItemStack(def.costItem, def.costCount));
		pickTrade(trade, 18, 8);
		shiftClick(0);
		assertEquals(1, def.stock);
		// The other trade's saved stock of 1 must survive this menu's write-back of its own sale.
		assertEquals(1, mephisto.getPersistentData().getList("MephistoTrades", 10).getCompound(other).getInt("Stock"));
	}

	@Test
	void mephistoGivesNothingWithoutTheCostItems() {
		MobMephistoEntity mephisto = (MobMephistoEntity) spawn("lost_saga_item:mob_mephisto", 0, 0, 2);
		rightClick(mephisto);
		MephistoTradeMenu menu = (MephistoTradeMenu) menu();
		pickTrade(0, 18, 8);
		// With no cost items, selecting the trade puts no result in slot 0.
		assertTrue(menu.getSlot(0).getItem().isEmpty());
		shiftClick(0);
		assertTrue(player().getInventory().items.stream().allMatch(ItemStack::isEmpty));
		assertEquals(0, menu.activeTrades[0].stock);
	}

	@Test
	void detectorMenuOpensOnTheClientsRequestAndRedstoneChargesTheDetector() {
		hold("metal_detector");
		run("inventory");
		run("hold shift");
		run("tooltip 0"); // the cursor rests on the detector's slot
		run("tick 20"); // the shift-hover long enough for the client to ask for the menu
		run("release shift");
		assertTrue(menu() instanceof MetalDetectorMenu);
		assertTrue(Minecraft.getInstance().screen instanceof MetalDetectorScreen);
		ItemStack detector = player().getMainHandItem();
		RelicRuntimeEnergy.drain(player(), detector, RelicRuntimeEnergy.getMax(player(), detector)); // as a long hunt does
		RelicRuntimeEnergy.saveToDetector(player(), detector);
		player().getInventory().add(new ItemStack(Items.REDSTONE, 4));
		int carriedAt = menu().slots.size() - 8; // the hotbar's second slot
		run("click slot " + carriedAt);
		run("click slot 5"); // onto the redstone slot
		run("press escape");
		// Some energy came back and fewer than 4 redstone remain stored, so redstone placed while
		// the menu was open charged the detector.
		assertTrue(RelicRuntimeEnergy.get(player(), detector) > 0);
		assertTrue(RelicDetectorData.getStoredRedstone(detector) < 4);
	}

	@Test
	void detectorMenuChargesFromRedstoneAsItIsPutInWhileOpen() {
		ItemStack detector = hold("metal_detector");
		PacketDistributor.sendToServer(new RelicOpenDetectorPayload()); // what the detector's GUI key sends
		run("tick 1");
		// Two charges' worth is drained and 4 redstone given, so two refill the detector to its
		// maximum and two stay in slot 5.
		RelicRuntimeEnergy.drain(player(), detector, 2 * RelicDetectorData.getRedstoneChargeTicks(player(), detector)); // two charges spent in a hunt
		player().getInventory().add(new ItemStack(Items.REDSTONE, 4));
		run("click slot " + (menu().slots.size() - 8));
		run("click slot 5");
		assertEquals(RelicRuntimeEnergy.getMax(player(), detector), RelicRuntimeEnergy.get(player(), detector));
		assertEquals(2, menu().getSlot(5).getItem().getCount());
	}

	@Test
	void aDetectorRequestFromTheServerSideIsIgnored() {
		hold("metal_detector");
		// A forged packet: nothing in the game sends the request toward the client, so no line can.
		PacketDistributor.sendToPlayer(player(), new RelicOpenDetectorPayload());
		run("tick 1");
		// The server-sent request opens nothing, and the player's menu stays the plain inventory.
		assertTrue(menu() instanceof InventoryMenu);
	}

	@Test
	void moonlightScreenSwitchesTheBaitAndClosingStopsTheAutoFishing() {
		run("give lost_saga_item:worm_bait 3");
		run("give lost_saga_item:lunar_bait 2");
		run("tick 1"); // the bait moves into fish storage
		hold("moonlight_fishing_rod");
		run("use");
		assertTrue(menu() instanceof MoonlightGuiMenu);
		assertTrue(Minecraft.getInstance().screen instanceof MoonlightGuiScreen);
		button("2"); // the lunar bait's count, under its icon
		assertEquals(FishStorageData.BAIT_LUNAR, FishStorageData.getSelectedBait(player()));
		button("3"); // the worm bait's
		assertEquals(FishStorageData.BAIT_WORM, FishStorageData.getSelectedBait(player()));
		// Using the rod started auto-fishing, so its state is not idle before the screen closes.
		assertFalse(MoonlightAutoFishingHandler.getState(player()) == MoonlightAutoFishingHandler.STATE_IDLE);
		run("press escape");
		// Escape closes the screen, which sets auto-fishing back to idle with no hook left out.
		assertEquals(MoonlightAutoFishingHandler.STATE_IDLE, MoonlightAutoFishingHandler.getState(player()));
		assertNull(player().fishing);
	}
}
