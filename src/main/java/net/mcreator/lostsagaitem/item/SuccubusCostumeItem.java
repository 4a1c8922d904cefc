/*
 * Item with no custom behavior, one per stack, shown with RARE rarity.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class SuccubusCostumeItem extends Item {
	public SuccubusCostumeItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
	}
}
