/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class BariCardItem extends Item {
	public BariCardItem() {
		super(new Item.Properties());
	}
}
