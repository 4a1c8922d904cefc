package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.client.gui.MetalDetectorScreen;
import net.mcreator.lostsagaitem.client.gui.RelicResultScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side GUI screen registration for the relic custom menus.
 *
 * Two screens are registered here:
 *   1. Metal Detector Upgrade
 *   2. Relic Result
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RelicCustomScreens {

    /**
     * METAL_DETECTOR is the same holder as METAL_DETECTOR_UPGRADE. Adding a screen for it too
     * would register a second screen for the same menu type.
     */
    @SubscribeEvent
    public static void clientLoad(RegisterMenuScreensEvent event) {
        event.register(RelicCustomMenus.METAL_DETECTOR_UPGRADE.get(), MetalDetectorScreen::new);
        event.register(RelicCustomMenus.RELIC_RESULT.get(), RelicResultScreen::new);
    }
}
