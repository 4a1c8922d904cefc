/*
 * A plain item using default properties and adding no behaviour.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class Ball01Item extends Item {
	public Ball01Item() {
		super(new Item.Properties());
	}
}
