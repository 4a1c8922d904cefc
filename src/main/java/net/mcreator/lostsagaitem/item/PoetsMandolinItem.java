/*
 * Plain item with no added behavior that stacks to one.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class PoetsMandolinItem extends Item {

	public PoetsMandolinItem() {
		super(new Item.Properties()
				.stacksTo(1)
		);
	}
}
