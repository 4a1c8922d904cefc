/*
 * Registers a client-only handler for the pre-render GUI event; the handler does nothing, so this
 * class leaves the HUD unchanged.
 */
package net.mcreator.lostsagaitem.client.screens;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "lost_saga_item")
public class PhoenixBarOverlay {

	@SubscribeEvent(priority = EventPriority.NORMAL)
	public static void eventHandler(RenderGuiEvent.Pre event) {
		// No-op overlay stub.
	}
}
