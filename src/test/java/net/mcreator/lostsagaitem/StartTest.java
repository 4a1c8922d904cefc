/*
 * Boots the mod through the shared test base, joins the boot report's lines into one string and
 * checks the item and entity-type counts and the payload line. It then resolves one item and one
 * entity type to their classes.
 */
package net.mcreator.lostsagaitem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.item.AlphaSpearItem;
import org.junit.jupiter.api.Test;

/** The start: the launcher loads the mod with its registers filled and its payloads registered. */
class StartTest extends GameTestBase {
	@Test
	void bootFillsEveryRegisterAndRegistersThePayloads() {
		String report = String.join("\n", GAME.bootReport());
		// Each count is matched as a substring, and the whole report is the failure message, so a
		// mismatch prints every line.
		assertTrue(report.contains("item 559"), report);
		assertTrue(report.contains("entity_type 54"), report);
		assertTrue(report.contains("Payloads: "), report);
		assertTrue(LostSagaItemModItems.ALPHA_SPEAR.get() instanceof AlphaSpearItem);
		assertTrue(LostSagaItemModEntities.DEVELOPER_K.get().create(level()) instanceof DeveloperKEntity);
	}
}
