/*
 * Plain item with no overrides, limited to one per stack and shown as epic.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class MedalGauge3Item extends Item {
	public MedalGauge3Item() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}
}
