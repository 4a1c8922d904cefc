/*
 * Registers one menu type, backed by GearTicketChoiceMenu, under the id
 * lost_saga_item:gear_ticket_choice_legacy. REGISTRY must be attached to the mod event bus before
 * the holder can resolve.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.world.inventory.GearTicketChoiceMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Deprecated
public class GearTicketChoiceMenus {

	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "lost_saga_item");
	/**
	 * IMenuTypeExtension.create lets the menu constructor also receive the extra buffer sent when
	 * the menu opens.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<GearTicketChoiceMenu>> GEAR_TICKET_CHOICE = REGISTRY.register("gear_ticket_choice_legacy",
			() -> IMenuTypeExtension.create(GearTicketChoiceMenu::new));

}
