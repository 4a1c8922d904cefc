/*
 * Uses default item properties, which let a single slot hold 64.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class CircleSkillItem extends Item {
	public CircleSkillItem() {
		super(new Item.Properties());
	}
}
