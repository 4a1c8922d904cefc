/*
 * Declares a client-only key mapping for fishing storage, bound to R, and subscribes client
 * handlers for key registration and player ticks. Neither handler body does any work.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * RegisterKeyMappingsEvent is posted on the mod bus, so the outer class subscribes there.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FishGuiKeyHandler {

    private static final boolean ENABLED = false;

    public static final KeyMapping OPEN_FISH_GUI = new KeyMapping(
            "Open Fishing Storage",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "Lost Saga Item"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Key OPEN_FISH_GUI tidak didaftarkan.
    }

    /**
     * The nested class uses the default game bus, where PlayerTickEvent is posted.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ClientGameEvents {
        @SubscribeEvent
        public static void onClientTick(PlayerTickEvent.Post event) {
            // Input R dimatikan; Fishing Storage tidak bisa dibuka dari keybind ini.
        }
    }
}
