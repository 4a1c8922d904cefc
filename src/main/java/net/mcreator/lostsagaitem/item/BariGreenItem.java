/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class BariGreenItem extends Item {
	public BariGreenItem() {
		super(new Item.Properties());
	}
}
