package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.gui.MoonlightGuiScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side screen registration for the Moonlight custom menus.
 * Binds the Moonlight GUI menu to its rendered screen.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MoonlightCustomScreens {

    /**
     * The screen is looked up by menu type whenever the server opens MOONLIGHT_GUI. Without this
     * registration the client has no screen to show.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MoonlightCustomMenus.MOONLIGHT_GUI.get(), MoonlightGuiScreen::new);
    }
}
