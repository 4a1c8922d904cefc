/*
 * Defines a rare, single-stack item with no behavior beyond the base item.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class WingHelmItem extends Item {
	public WingHelmItem() {
		super(new Properties().stacksTo(1).rarity(Rarity.RARE));
	}
}
