/*
 * Binds, on the client, each menu type from LostSagaItemModMenus to the constructor of the screen
 * that draws it. The mod event bus calls clientLoad once with RegisterMenuScreensEvent. Each
 * register call pairs a menu type, read from its deferred holder, with a screen factory. When that
 * menu is opened, the client then builds the matching screen from the menu, the player inventory
 * and the title. The file also declares ScreenAccessor for pushing a named element's state into a
 * screen.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.gui.DevTradeScreen;
import net.mcreator.lostsagaitem.client.gui.DimensionalAnvilGUIScreen;
import net.mcreator.lostsagaitem.client.gui.EvoListScreen;
import net.mcreator.lostsagaitem.client.gui.EvolutionTableGUIScreen;
import net.mcreator.lostsagaitem.client.gui.FishGuiScreen;
import net.mcreator.lostsagaitem.client.gui.GachaGearScreen;
import net.mcreator.lostsagaitem.client.gui.GachaGiftScreen;
import net.mcreator.lostsagaitem.client.gui.GearMixerGuiScreen;
import net.mcreator.lostsagaitem.client.gui.GuideBookScreen;
import net.mcreator.lostsagaitem.client.gui.LostSagaWardrobeScreen;
import net.mcreator.lostsagaitem.client.gui.MaidTradeScreen;
import net.mcreator.lostsagaitem.client.gui.MephistoTradeScreen;
import net.mcreator.lostsagaitem.client.gui.QuestMenuScreen;
import net.mcreator.lostsagaitem.client.gui.StarterGuiScreen;
import net.mcreator.lostsagaitem.client.gui.TicketGearScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT keeps this subscriber off a dedicated server, where the screen classes it references
 * cannot be loaded.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
/**
 * Central registry for the mod's GUI screens. Registers each menu's paired Screen
 * so the game can open the correct visual interface when that menu is opened.
 */
public class LostSagaItemModScreens {
	/**
	 * Runs during mod loading, after the menu registry has been filled, so every holder below is
	 * already bound.
	 */
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		// get() on a holder that is not yet bound throws, so these lookups are only valid inside
		// this event. A menu type left out of this list has no screen for the client to show.
		event.register(LostSagaItemModMenus.LOST_SAGA_WARDROBE.get(), LostSagaWardrobeScreen::new);
		event.register(LostSagaItemModMenus.QUEST_MENU.get(), QuestMenuScreen::new);
		event.register(LostSagaItemModMenus.DIMENSIONAL_ANVIL_GUI.get(), DimensionalAnvilGUIScreen::new);
		event.register(LostSagaItemModMenus.EVOLUTION_TABLE_GUI.get(), EvolutionTableGUIScreen::new);
		event.register(LostSagaItemModMenus.GEAR_MIXER_GUI.get(), GearMixerGuiScreen::new);
		event.register(LostSagaItemModMenus.DEV_TRADE.get(), DevTradeScreen::new);
		event.register(LostSagaItemModMenus.EVO_LIST.get(), EvoListScreen::new);
		event.register(LostSagaItemModMenus.GACHA_GEAR.get(), GachaGearScreen::new);
		event.register(LostSagaItemModMenus.GACHA_GIFT.get(), GachaGiftScreen::new);
		event.register(LostSagaItemModMenus.MAID_TRADE.get(), MaidTradeScreen::new);
		event.register(LostSagaItemModMenus.MEPHISTO_TRADE.get(), MephistoTradeScreen::new);
		event.register(LostSagaItemModMenus.STARTER_GUI.get(), StarterGuiScreen::new);
		event.register(LostSagaItemModMenus.FISH_GUI.get(), FishGuiScreen::new);
		event.register(LostSagaItemModMenus.TICKET_GEAR.get(), TicketGearScreen::new);
		event.register(LostSagaItemModMenus.GUIDE_BOOK.get(), GuideBookScreen::new);
	}

	/**
	 * Implementers receive an element type code, the element's name and an untyped state object;
	 * the meaning of each type code is left to the implementing screen.
	 */
	public interface ScreenAccessor {
		void updateMenuState(int elementType, String name, Object elementState);
	}
}
