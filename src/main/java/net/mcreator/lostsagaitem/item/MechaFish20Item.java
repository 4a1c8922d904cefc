/*
 * A plain item with no behavior, built from default item properties.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class MechaFish20Item extends Item {
	public MechaFish20Item() {
		super(new Item.Properties());
	}
}
