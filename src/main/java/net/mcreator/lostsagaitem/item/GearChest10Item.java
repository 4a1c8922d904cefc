/*
 * Default properties only, which lets up to 64 share a slot.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class GearChest10Item extends Item {
	public GearChest10Item() {
		super(new Item.Properties());
	}
}
