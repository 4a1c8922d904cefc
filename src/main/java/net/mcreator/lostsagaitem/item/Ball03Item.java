/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class Ball03Item extends Item {
	public Ball03Item() {
		super(new Item.Properties());
	}
}
