package net.mcreator.lostsagaitem;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;

/**
 * What the tests of jobs-1 (top-level files A–D and the Developer K boss) add to the base: an
 * attribute's value and a count of the items the player carries.
 */
abstract class JobsOneTestBase extends GameTestBase {
	static double attr(Holder<Attribute> attribute) {
		return player().getAttributeValue(attribute);
	}

	/** How many of a mod item the player carries in the main inventory. */
	static int carried(String id) {
		return player().getInventory().items.stream().filter(s -> s.is(item(id))).mapToInt(ItemStack::getCount).sum();
	}
}
