/*
 * Item with no custom behavior; each stack holds a single medal.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalValkyrieItem extends Item {
	public MedalValkyrieItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
