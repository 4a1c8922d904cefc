/*
 * Item with no custom behavior, built from default properties and stack size.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class SlasherHelmItemItem extends Item {
	public SlasherHelmItemItem() {
		super(new Item.Properties());
	}
}
