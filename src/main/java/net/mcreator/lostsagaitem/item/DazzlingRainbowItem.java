/*
 * One per slot via stacksTo(1); otherwise a plain default item.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class DazzlingRainbowItem extends Item {
	public DazzlingRainbowItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
