/*
 * Keeps all of TicketGearMenu's behaviour and only passes the GEAR_TICKET_CHOICE menu type to its
 * constructor.
 */
package net.mcreator.lostsagaitem.world.inventory;

import net.mcreator.lostsagaitem.init.GearTicketChoiceMenus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * The ticket menu under its legacy menu type.
 */
@Deprecated
public class GearTicketChoiceMenu extends TicketGearMenu {
	public GearTicketChoiceMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(GearTicketChoiceMenus.GEAR_TICKET_CHOICE.get(), id, inv, extraData);
	}
}
