package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The relic detector tooltip and its shift-hover opener, with the rules its lines rest on. The fish item has
 * no test: no LostSagaFishItem is built or registered anywhere, so no player can hold one. The Moonlight rod's
 * bait, storage-full and cast paths are tested by FishingStorageMedalTest; its GUI by TradeQuestScreensTest.
 */
class ItemJobsTest extends GameTestBase {
	@Test
	void enderDetectorTooltipShowsTheShiftHintItsEnergyAndItsBlink() {
		List<String> lines = tooltip(new ItemStack(item("metal_ender")));
		assertTrue(lines.contains("[Hold Shift for Open GUI]"), lines.toString());
		assertTrue(lines.stream().anyMatch(l -> l.matches("Energy: \\d+%")), lines.toString());
		assertTrue(lines.contains("※ Shift + R-Click to teleport forward | CD: 10s"));
	}

	@Test
	void aPowerDetectorShowsUnlimitedEnergyAndThePlainDetectorNoPerk() {
		assertTrue(tooltip(new ItemStack(item("metal_red"))).contains("Energy: Unlimited"));
		assertFalse(tooltip(new ItemStack(item("metal_detector"))).stream().anyMatch(l -> l.startsWith("※")));
	}

	@Test
	void holdingShiftOverADetectorInAnOpenScreenOpensItsMenu() {
		run("give lost_saga_item:metal_detector");
		run("inventory");
		run("hold shift");
		tooltip(player().getInventory().getItem(0)); // the hovered slot's tooltip
		run("tick 1");
		assertTrue(player().containerMenu instanceof MetalDetectorMenu);
	}

	@Test
	void withoutShiftTheTooltipOpensNothing() {
		run("give lost_saga_item:metal_detector");
		run("inventory");
		tooltip(player().getInventory().getItem(0));
		run("tick 1");
		assertFalse(player().containerMenu instanceof MetalDetectorMenu);
	}
}
