/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class BariBlueItem extends Item {
	public BariBlueItem() {
		super(new Item.Properties());
	}
}
