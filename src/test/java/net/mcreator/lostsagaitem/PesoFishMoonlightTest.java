package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.client.PesoWalletClient;
import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs J89–J95: selling fish for Peso, the Peso wallet, and the Moonlight rod (auto-fishing GUI, the sell check, the anvil, its virtual enchantments). */
class PesoFishMoonlightTest extends GameTestBase {
	private final List<BlockPos> dug = new ArrayList<>();
	private BlockState floor;

	@AfterEach
	void fillThePond() {
		dug.forEach(pos -> level().setBlock(pos, floor, 3));
	}

	/** Turns the floor in front of the player into water (put back after the test). */
	void pondAhead() {
		floor = level().getBlockState(new BlockPos(0, 63, 3));
		for (BlockPos pos : BlockPos.betweenClosed(-4, 63, 2, 4, 63, 20)) {
			level().setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
			dug.add(pos.immutable());
		}
	}

	static int carried(String id) {
		return player().getInventory().items.stream().filter(s -> s.is(item(id))).mapToInt(ItemStack::getCount).sum();
	}

	static int wallet() {
		return data().getInt("LostSagaPeso");
	}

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
		assertEquals(25, wallet());
		assertTrue(player().getMainHandItem().isEmpty());
		assertTrue(messagesFrom(mark).contains("25 Peso added to your wallet."));
		run("tick 1");
		assertEquals(25, PesoWalletClient.clientPeso);
	}

	@Test
	void theInventoryWalletButtonsDepositAllAndWithdrawAStack() {
		run("give lost_saga_item:peso 30");
		run("give lost_saga_item:peso 64");
		run("inventory");
		Button plus = walletButton("+");
		plus.onPress();
		run("tick 2");
		assertEquals(94, wallet());
		assertEquals(0, carried("peso"));
		walletButton("-").onPress();
		run("tick 2");
		assertEquals(30, wallet());
		assertEquals(64, carried("peso"));
		assertEquals(30, PesoWalletClient.clientPeso);
	}

	/** The wallet button the inventory screen gets when it builds its widgets (it posts ScreenEvent.Init.Post in init). */
	static Button walletButton(String label) {
		List<GuiEventListener> added = new ArrayList<>();
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(Minecraft.getInstance().screen, added::add));
		return added.stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label)).map(c -> (Button) c).findFirst().orElseThrow();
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
		player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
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
		int containerId = player().containerMenu.containerId;
		MoonlightSellVerificationNetwork.requestChallenge(containerId); // the GUI's Sell button
		run("tick 1");
		int answer = data().getInt("LsSellVerify_Answer");
		MoonlightSellVerificationNetwork.submitAnswer(data().getInt("LsSellVerify_Id"), answer + 1);
		run("tick 1");
		assertFalse(FishStorageData.isSelling(player()));
		assertFalse(data().contains("LsSellVerify_Id"));
		MoonlightSellVerificationNetwork.requestChallenge(containerId);
		run("tick 1");
		MoonlightSellVerificationNetwork.submitAnswer(data().getInt("LsSellVerify_Id"), data().getInt("LsSellVerify_Answer"));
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
		var thrown = player().drop(rod.copy(), true);
		assertFalse(thrown.getItem().getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag().contains("LostSagaMoonlightRodLevelEnchant"));
	}
}
