package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.client.gui.DimensionalAnvilGUIScreen;
import net.mcreator.lostsagaitem.client.gui.EvoListScreen;
import net.mcreator.lostsagaitem.client.gui.EvolutionTableGUIScreen;
import net.mcreator.lostsagaitem.client.gui.GachaGearScreen;
import net.mcreator.lostsagaitem.client.gui.GachaGiftScreen;
import net.mcreator.lostsagaitem.client.gui.GuideBookScreen;
import net.mcreator.lostsagaitem.client.gui.RelicResultScreen;
import net.mcreator.lostsagaitem.client.gui.StarterGuiScreen;
import net.mcreator.lostsagaitem.client.gui.TicketGearScreen;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.mcreator.lostsagaitem.world.inventory.EvolutionTableGUIMenu;
import net.mcreator.lostsagaitem.world.inventory.GachaGiftMenu;
import net.mcreator.lostsagaitem.world.inventory.RelicResultMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The reveal and forge screens (dimensional anvil, evolution
 * table and its list, gear and gift gacha, guide book, relic result, starter gift, gear ticket), each opened by its
 * own trigger and worked through the screen as the player clicks and types.
 */
class GachaForgeScreensTest extends GameTestBase {
	static final BlockPos TABLE = new BlockPos(0, 64, 2);

	/** Places the workstation 2 blocks ahead and, with the gear given (first inventory slots), opens it with a right click. */
	static void placeAndOpen(String block, String... gear) {
		place("lost_saga_item:" + block, TABLE.getX(), TABLE.getY(), TABLE.getZ());
		for (String id : gear)
			run("give lost_saga_item:" + id);
		run("use " + TABLE.getX() + " " + TABLE.getY() + " " + TABLE.getZ());
	}

	@Test
	void anvilStoresLooseShardsInTheBlockAndItsEnchantButtonUpgrades() {
		placeAndOpen("dimensional_anvil", "dimensional_shard 40");
		DimensionalAnvilGUIScreen screen = screen();
		DimensionalAnvilGUIMenu menu = screen.getMenu();
		int shardSlot = menu.slots.size() - 9; // the hotbar's first slot holds the shards
		run("click slot " + shardSlot); // pick them up
		run("click slot 1"); // drop them on the shard slot
		assertEquals(40, level().getBlockEntity(TABLE).getPersistentData().getInt("StoredShards"));
		assertTrue(menu.getCarried().isEmpty());
		run("tick 1");
		assertEquals(40, menu.storedShardsSync.get());
		level(hold("berserk_armor"), 5, 0);
		clickInto(0, 0);
		run("give lost_saga_item:enhance_card_100");
		clickInto(0, 1);
		button("Enchant"); // DimensionalAnvilLogic
		assertEquals(6, menu.getSlot(2).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"));
		assertTrue(menu.getSlot(0).getItem().isEmpty());
		assertTrue(menu.getSlot(1).getItem().isEmpty());
	}

	@Test
	void anvilUpgradeTabClickKeepsTheCarriedStack() {
		placeAndOpen("dimensional_anvil", "dimensional_shard 40");
		DimensionalAnvilGUIScreen screen = screen();
		run("click slot " + (screen.getMenu().slots.size() - 9)); // pick the shards up
		click(screen, 186 + 40, 40); // on the upgrade tab, right of the 186-pixel panel
		assertEquals(40, screen.getMenu().getCarried().getCount());
	}

	@Test
	void evolutionTableBarSpendsSoulStonesForTheEvolutionAndQuestionMarkOpensTheList() {
		placeAndOpen("evolution_table", "berserk_armor", "soul_stone 12");
		EvolutionTableGUIScreen screen = screen();
		EvolutionTableGUIMenu menu = screen.getMenu();
		clickInto(0, 0);
		clickInto(1, 1);
		click(screen, 60 + 50, 14 + 19 + 9); // the Evo II bar: 2 × 5 stones
		assertEquals(2, menu.getSlot(0).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel"));
		assertEquals(2, menu.getSlot(1).getItem().getCount());
		click(screen, 176 - 14 - 6 + 4, 5 + 4); // "?"
		run("tick 2");
		assertTrue(Minecraft.getInstance().screen instanceof EvoListScreen); // the client-only list stays open
	}

	@Test
	void evolutionTableRefusesAnEvolutionThatCannotBePaid() {
		placeAndOpen("evolution_table", "berserk_armor", "soul_stone 4");
		EvolutionTableGUIScreen screen = screen();
		EvolutionTableGUIMenu menu = screen.getMenu();
		clickInto(0, 0);
		clickInto(1, 1);
		click(screen, 60 + 50, 14 + 9); // Evo I costs 5
		button(0); // nor does the server take a forged click (the bar sends none)
		assertFalse(menu.getSlot(0).getItem().has(DataComponents.CUSTOM_DATA));
		assertEquals(4, menu.getSlot(1).getItem().getCount());
	}

	@Test
	void gachaGearScreenHoldsTheRevealThenOffersAnotherChest() {
		run("give lost_saga_item:gear_chest_15 2");
		run("use");
		GachaGearScreen screen = screen();
		run("press escape");
		assertSame(screen, Minecraft.getInstance().screen); // no closing while it rolls
		run("tick 44");
		button("Use Again");
		assertEquals(0, player().getInventory().countItem(item("gear_chest_15")));
		assertEquals(2, player().getInventory().items.stream().filter(s -> s.has(DataComponents.CUSTOM_DATA)
				&& s.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("GearChestReward")).count());
		run("press escape");
		assertSame(screen, Minecraft.getInstance().screen); // the second roll runs again
		run("tick 44");
		run("press escape");
		assertNull(Minecraft.getInstance().screen);
		assertTrue(player().containerMenu instanceof InventoryMenu);
	}

	@Test
	void gachaGiftScreenRevealsEachRewardAndUnlocksCloseAtTheEnd() {
		run("give lost_saga_item:devk_gift_1");
		run("use");
		GachaGiftScreen screen = screen();
		GachaGiftMenu menu = screen.getMenu();
		assertFalse(menu.getRewardStack(0).isEmpty());
		assertFalse(screen.shouldCloseOnEsc());
		run("tick 247");
		run("press escape");
		assertSame(screen, Minecraft.getInstance().screen);
		run("tick 1");
		assertTrue(screen.shouldCloseOnEsc());
		run("press escape");
		assertNull(Minecraft.getInstance().screen);
	}

	@Test
	void guideBookSearchFindsAnEntryAndOpensItsPage() {
		hold("guide_book_item");
		run("use");
		GuideBookScreen screen = screen();
		// The 640×400 book is drawn scaled to fit the window, less 8 px each side.
		float scale = Math.min(1F, Math.max(0.35F, Math.min((screen.width - 16) / 640F, (screen.height - 16) / 400F)));
		java.util.function.BiConsumer<Integer, Integer> clickBook = (x, y) -> run("click " + (screen.getGuiLeft() + x * scale + 1) + " " + (screen.getGuiTop() + y * scale + 1));
		run("tick 1");
		long swapRows = count(drawn(), "How to Swap Set"), startTitles = count(drawn(), "How to Start"); // the first page is open
		clickBook.accept(148 + 4, 31 + 4); // the search box
		run("type swap set");
		clickBook.accept(46 + 10, 52 + 5); // the first match
		run("tick 1");
		assertTrue(count(drawn(), "How to Swap Set") > swapRows, drawn().toString()); // now also the page's title
		assertTrue(count(drawn(), "How to Start") < startTitles);
	}

	static long count(List<String> texts, String text) {
		return texts.stream().filter(text::equals).count();
	}

	@Test
	void relicResultRollsThenShowsTheRewardAndClosesItself() {
		RelicHuntingData.setPendingResult(player(), new ItemStack(Items.DIAMOND, 2), 3, 500); // a double dig's second result
		run("tick 1");
		RelicResultScreen screen = screen();
		RelicResultMenu menu = screen.getMenu();
		assertTrue(menu.getRewardStack().is(Items.DIAMOND));
		assertEquals(500, menu.getPeso());
		assertEquals(3, menu.getRankIndex());
		run("tick 248");
		assertSame(screen, Minecraft.getInstance().screen);
		run("tick 2");
		assertNull(Minecraft.getInstance().screen);
		assertTrue(player().containerMenu instanceof InventoryMenu);
	}

	@Test
	void starterGiftScreenKeepsCloseLockedUntilTheLastReveal() {
		hold("starterpack_gift");
		run("use");
		StarterGuiScreen screen = screen();
		run("tick 127");
		run("press escape");
		assertSame(screen, Minecraft.getInstance().screen);
		run("tick 1");
		run("press escape");
		assertNull(Minecraft.getInstance().screen);
	}

	@Test
	void gearTicketScreenFiltersByNameAndChoosingGivesThatGearForTheTicket() {
		run("give lost_saga_item:gear_ticket 2");
		run("use");
		TicketGearScreen screen = screen();
		click(screen, 336 - 90 - 30 + 5, 14 + 5); // the search box
		run("type berserk armor");
		click(screen, 25 + 5, 47 + 5); // the first choice left
		click(screen, (336 - 70) / 2 + 5, 206 - 28 + 5); // "Choose"
		assertEquals(1, player().getInventory().countItem(item("berserk_armor")));
		assertEquals(1, player().getInventory().countItem(item("gear_ticket")));
		assertTrue(player().containerMenu instanceof InventoryMenu);
	}

	@Test
	void chooseWithNothingSelectedSendsNothing() {
		run("give lost_saga_item:gear_ticket");
		run("use");
		TicketGearScreen screen = screen();
		click(screen, (336 - 70) / 2 + 5, 206 - 28 + 5);
		assertEquals(1, player().getInventory().countItem(item("gear_ticket")));
		assertSame(screen, Minecraft.getInstance().screen);
	}
}
