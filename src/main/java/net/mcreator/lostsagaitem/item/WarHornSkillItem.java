/*
 * Defines an item with default properties, so it stacks normally and keeps default rarity.
 */
package net.mcreator.lostsagaitem.item;

import net.minecraft.world.item.Item;

public class WarHornSkillItem extends Item {
	public WarHornSkillItem() {
		super(new Properties());
	}
}
