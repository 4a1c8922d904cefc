package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.client.gui.DimensionalAnvilGUIScreen;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Issue 18: the Curios slots and the item tags come from the mod's own data. A gear item is in its slot's tag, so
 * the dimensional anvil takes it and a slot of another kind refuses it.
 */
class CuriosSlotTagsTest extends GameTestBase {
	static final BlockPos ANVIL = new BlockPos(0, 64, 2);

	@AfterEach
	void takeTheAnvilAway() {
		level().setBlock(ANVIL, Blocks.AIR.defaultBlockState(), 3);
	}

	static void clickSlot(DimensionalAnvilGUIScreen screen, Slot slot) {
		click(screen, slot.x + 8, slot.y + 8);
	}

	@Test
	void anvilTakesTaggedArmourAndEnchantUpgradesIt() {
		run("give lost_saga_item:dimensional_anvil");
		run("use 0 63 2"); // places the held anvil on the floor
		run("give lost_saga_item:berserk_armor");
		run("give lost_saga_item:enhance_card_100");
		run("use 0 64 2");
		DimensionalAnvilGUIScreen screen = screen();
		DimensionalAnvilGUIMenu menu = screen.getMenu();
		int hotbar = menu.slots.size() - 9; // the armour is in the hotbar's first slot, the card in the second
		clickSlot(screen, menu.slots.get(hotbar));
		clickSlot(screen, menu.getSlot(0));
		assertTrue(menu.getSlot(0).getItem().is(item("berserk_armor")), "the anvil refused the armour");
		clickSlot(screen, menu.slots.get(hotbar + 1));
		clickSlot(screen, menu.getSlot(1));
		click(screen, 64 + 30, 57 + 10); // "Enchant"
		assertEquals(1, menu.getSlot(2).getItem().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"));
	}

	@Test
	void slotRefusesAnItemOutsideItsTag() {
		String answer = run("equip curios:slot_ad lost_saga_item:berserk_armor");
		assertEquals("Slot slot_ad refuses [" + item("berserk_armor").getDescription().getString() + "]: it is not in the item tag curios:slot_ad", answer);
		assertTrue(CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler("slot_ad")).orElseThrow().getStacks().getStackInSlot(0).isEmpty());
		assertTrue(wear("slot_asd", "berserk_armor").is(item("berserk_armor")));
	}
}
