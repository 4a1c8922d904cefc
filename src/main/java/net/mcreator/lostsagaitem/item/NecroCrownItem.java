/*
 * Plain item with no added behavior, stacking to one and shown as rare.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class NecroCrownItem extends Item {

	public NecroCrownItem() {
		super(new Item.Properties()
				.stacksTo(1)
				.rarity(Rarity.RARE));
	}
}
