/*
 * Plain item shown with epic rarity, keeping the default stack size limit.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class MysteryGiftItem extends Item {

	public MysteryGiftItem() {
		super(new Item.Properties()
				.rarity(Rarity.EPIC));
	}
}
