package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * No stack limit set, so it stacks to 64; EPIC rarity tints its name.
 */
public class DevkGift1Item extends Item {
	public DevkGift1Item() {
		super(new Item.Properties().rarity(Rarity.EPIC));
	}
}
