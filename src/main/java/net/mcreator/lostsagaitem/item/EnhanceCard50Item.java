/*
 * Default properties only, so up to 64 fit in one slot.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class EnhanceCard50Item extends Item {
	public EnhanceCard50Item() {
		super(new Item.Properties());
	}
}
