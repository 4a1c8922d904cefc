/*
 * Plain item with no added behavior that stacks to one.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class PriestRobeFabricItem extends Item {

	public PriestRobeFabricItem() {
		super(new Item.Properties()
				.stacksTo(1));
	}
}
