/*
 * Plain item with default properties and no added behavior at all.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class NoneItemItem extends Item {

	public NoneItemItem() {
		super(new Item.Properties());
	}
}
