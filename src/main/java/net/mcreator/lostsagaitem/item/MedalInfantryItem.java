/*
 * Plain item with no overrides, capped at one item per inventory stack.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalInfantryItem extends Item {
	public MedalInfantryItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
