/*
 * Plain item with no overrides, capped at one item per inventory stack.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalMinerItem extends Item {
	public MedalMinerItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
