/*
 * Plain item built on default properties only, so it stacks to 64.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class ChiOrbItem extends Item {
	public ChiOrbItem() {
		super(new Item.Properties());
	}
}
