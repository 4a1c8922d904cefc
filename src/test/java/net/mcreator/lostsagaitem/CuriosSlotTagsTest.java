package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * The Curios slots and the item tags come from the mod's own data. A gear item is in its slot's tag, so
 * the dimensional anvil takes it (GachaForgeScreensTest's anvil test) and a slot of another kind refuses it.
 */
class CuriosSlotTagsTest extends GameTestBase {
	@Test
	void slotRefusesAnItemOutsideItsTag() {
		String answer = run("equip curios:slot_ad lost_saga_item:berserk_armor");
		assertEquals("Slot slot_ad refuses [" + item("berserk_armor").getDescription().getString() + "]: it is not in the item tag curios:slot_ad", answer);
		assertTrue(CuriosApi.getCuriosInventory(player()).flatMap(inv -> inv.getStacksHandler("slot_ad")).orElseThrow().getStacks().getStackInSlot(0).isEmpty());
		assertTrue(wear("slot_asd", "berserk_armor").is(item("berserk_armor")));
	}
}
