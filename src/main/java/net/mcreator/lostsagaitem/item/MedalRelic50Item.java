/*
 * Item with no behavior of its own, capped at one per stack.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalRelic50Item extends Item {
	public MedalRelic50Item() {
		super(new Item.Properties().stacksTo(1));
	}
}
