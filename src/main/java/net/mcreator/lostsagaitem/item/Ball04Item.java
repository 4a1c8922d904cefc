/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class Ball04Item extends Item {
	public Ball04Item() {
		super(new Item.Properties());
	}
}
