/*
 * Item with no behavior of its own, using default properties and stack size.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class StrangerBulletProjectile1Item extends Item {
	public StrangerBulletProjectile1Item() {
		super(new Item.Properties());
	}
}
