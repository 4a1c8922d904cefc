/*
 * Nothing beyond default properties, which allow stacks of 64.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class EnhanceCard75Item extends Item {
	public EnhanceCard75Item() {
		super(new Item.Properties());
	}
}
