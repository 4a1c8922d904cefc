/*
 * Item with no custom behavior, built from default properties and stack size.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class ShieldGuardianHelmItem extends Item {
	public ShieldGuardianHelmItem() {
		super(new Item.Properties());
	}
}
