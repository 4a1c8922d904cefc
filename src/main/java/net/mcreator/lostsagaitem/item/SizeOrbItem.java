/*
 * Item with no behavior of its own, using default properties and stack size.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class SizeOrbItem extends Item {
	public SizeOrbItem() {
		super(new Item.Properties());
	}
}
