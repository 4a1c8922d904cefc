/*
 * A plain item with no behavior, default stack size and rare rarity.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class MaskMutantItem extends Item {
	public MaskMutantItem() {
		super(new Item.Properties().rarity(Rarity.RARE));
	}
}
