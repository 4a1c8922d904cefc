/*
 * A plain item with no behavior, built from default item properties.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MedalEnhanceItem extends Item {
	public MedalEnhanceItem() {
		super(new Item.Properties());
	}
}
