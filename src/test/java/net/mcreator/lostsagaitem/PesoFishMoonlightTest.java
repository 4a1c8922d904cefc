package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.Test;

/** Selling fish for Peso, the Peso wallet, and the Moonlight rod (auto-fishing GUI, the sell check, the anvil, its virtual enchantments). */
class PesoFishMoonlightTest extends GameTestBase {
	@Test
	void usingAFishSellsItForPesoAndTellsEveryone() {
		run("equip mainhand lost_saga_item:gold_fish");
		int mark = messageMark();
		run("use");
		assertTrue(player().getMainHandItem().isEmpty());
		assertTrue(carried("peso") >= 1);
		assertTrue(messagesFrom(mark).stream().anyMatch(m -> m.matches("Player sold Gold Fish \\(Rank \\S+\\) for \\d+ Peso")), messagesFrom(mark).toString());
	}

	@Test
	void aSaleWithAFullInventoryDropsThePesoAtThePlayersFeet() {
		run("equip mainhand lost_saga_item:gold_fish");
		for (int slot = 1; slot < 36; slot++)
			player().getInventory().setItem(slot, new ItemStack(Items.IRON_PICKAXE));
		run("use");
		assertEquals(0, carried("peso"));
		assertTrue(near(net.minecraft.world.entity.item.ItemEntity.class, 3).stream().anyMatch(e -> e.getItem().is(item("peso"))));
	}

	@Test
	void usingPesoPutsTheWholeStackInTheWallet() {
		run("equip mainhand lost_saga_item:peso");
		player().getMainHandItem().setCount(25);
		int mark = messageMark();
		run("use");
		assertEquals(25, peso());
		assertTrue(player().getMainHandItem().isEmpty());
		assertTrue(messagesFrom(mark).contains("25 Peso added to your wallet."));
		run("tick 1");
		assertEquals(25, PesoWalletClient.clientPeso);
	}

	/** The inventory screen's wallet buttons, clicked where they are drawn. */
	@Test
	void theWalletTakesInPesoAndPaysItOutAStackAtATime() {
		run("give lost_saga_item:peso 100");
		run("inventory");
		button("+");
		run("tick 2");
		assertEquals(100, peso());
		assertEquals(0, carried("peso"));
		button("-");
		run("tick 2");
		assertEquals(36, peso());
		assertEquals(64, carried("peso"));
		assertEquals(36, PesoWalletClient.clientPeso);
	}

	@Test
	void theMoonlightRodOpensItsGuiAutoFishesAndStopsWhenTheRodIsGone() {
		run("give lost_saga_item:worm_bait 3");
		run("tick 1"); // the bait moves into fish storage
		pondAhead();
		hold("moonlight_fishing_rod");
		run("use");
		assertTrue(player().containerMenu instanceof MoonlightGuiMenu);
		run("tick 10");
		assertTrue(MoonlightAutoFishingHandler.getState(player()) != MoonlightAutoFishingHandler.STATE_IDLE);
		player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY); // the GUI's slots show no hotbar to take it from
		int mark = messageMark();
		run("tick 1");
		assertTrue(messagesFrom(mark).contains("Moonlight Fishing stopped: rod not found."), messagesFrom(mark).toString());
		assertEquals(MoonlightAutoFishingHandler.STATE_IDLE, MoonlightAutoFishingHandler.getState(player()));
		assertNull(player().fishing);
	}

	@Test
	void theSellCheckStartsTheSaleOnlyOnTheRightAnswer() {
		run("give lost_saga_item:gold_fish 3");
		run("tick 1"); // the fish move into fish storage
		hold("moonlight_fishing_rod");
		run("use"); // no bait: the GUI opens anyway
		run("tick 1");
		button("Sell"); // the sum to answer shows on the screen; the test reads it from the server's side
		run("tick 1");
		run("type " + (data().getInt("LsSellVerify_Answer") + 1));
		run("press enter");
		run("tick 1");
		assertFalse(FishStorageData.isSelling(player()));
		assertFalse(data().contains("LsSellVerify_Id"));
		button("X"); // the check shows the right answer until it is closed
		button("Sell");
		run("tick 1");
		run("type " + data().getInt("LsSellVerify_Answer"));
		run("press enter");
		run("tick 1");
		assertTrue(FishStorageData.isSelling(player()));
	}

	@Test
	void theAnvilRefusesEnchantedBooksOnTheMoonlightRod() {
		ItemStack rod = new ItemStack(item("moonlight_fishing_rod"));
		// What the anvil posts when its two input slots change (no anvil block stands in the test world).
		AnvilUpdateEvent book = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(rod, new ItemStack(Items.ENCHANTED_BOOK), "", 5, player()));
		assertEquals(0, book.getCost());
		assertTrue(book.getOutput().isEmpty());
		AnvilUpdateEvent other = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(rod, new ItemStack(Items.IRON_PICKAXE), "", 5, player()));
		assertEquals(5, other.getCost());
	}

	@Test
	void lureUpgradesBecomeTheRodsVirtualLureAndLeaveItWhenThrown() {
		data().putInt("LsFish_Level", 10); // two upgrade slots
		ListTag upgrades = new ListTag();
		for (int slot = 0; slot < 2; slot++) { // what the Moonlight GUI's upgrade slots store
			CompoundTag entry = new CompoundTag();
			entry.putInt("Slot", slot);
			entry.put("Stack", new ItemStack(item("up_lure")).save(player().registryAccess()));
			upgrades.add(entry);
		}
		data().put(MoonlightUpgradeData.KEY_UPGRADE_ITEMS, upgrades);
		ItemStack rod = hold("moonlight_fishing_rod");
		run("tick 20");
		assertEquals(2, rod.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("LostSagaMoonlightRodLevelEnchant").getInt("Lure"));
		assertTrue(tooltip(rod).contains("UP Lure II"), tooltip(rod).toString());
		run("drop");
		ItemStack thrown = near(ItemEntity.class, 3).get(0).getItem();
		assertTrue(thrown.is(item("moonlight_fishing_rod")));
		assertFalse(thrown.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag().contains("LostSagaMoonlightRodLevelEnchant"));
	}
}
