/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class Ball02Item extends Item {
	public Ball02Item() {
		super(new Item.Properties());
	}
}
