/*
 * Plain item shown as rare, keeping the default stack size limit.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class PriestWingItem extends Item {

	public PriestWingItem() {
		super(new Item.Properties()
				.rarity(Rarity.RARE));
	}
}
