/*
 * Plain item without overrides; it stacks to the default 64.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class GearChest15Item extends Item {
	public GearChest15Item() {
		super(new Item.Properties());
	}
}
