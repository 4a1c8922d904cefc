/*
 * A plain item with no behavior that stacks to one only.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalBerserkItem extends Item {
	public MedalBerserkItem() {
		super(new Item.Properties().stacksTo(1));
	}
}
