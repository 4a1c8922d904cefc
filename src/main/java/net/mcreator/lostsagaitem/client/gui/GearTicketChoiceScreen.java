/*
 * Opens a GearTicketChoiceMenu with the unchanged TicketGearScreen UI, passing menu, inventory and
 * title through and adding nothing.
 */
package net.mcreator.lostsagaitem.client.gui;

import net.mcreator.lostsagaitem.world.inventory.GearTicketChoiceMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

@Deprecated
public class GearTicketChoiceScreen extends TicketGearScreen {
	public GearTicketChoiceScreen(GearTicketChoiceMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
	}
}
