/*
 * Plain item with no added behavior that stacks to one.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class NukeFossilItem extends Item {

	public NukeFossilItem() {
		super(new Item.Properties()
				.stacksTo(1));
	}
}
