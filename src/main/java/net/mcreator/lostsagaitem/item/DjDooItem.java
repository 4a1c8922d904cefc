/*
 * One per slot because of stacksTo(1); otherwise a default item.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class DjDooItem extends Item {
	public DjDooItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
