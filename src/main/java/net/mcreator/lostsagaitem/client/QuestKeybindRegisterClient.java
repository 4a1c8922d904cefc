/*
 * Registers a key mapping, bound to V by default, and turns each press into the chat command
 * "openquest_ls_0" sent by the local player. The outer class listens on the mod bus, where key
 * mappings must be registered. The nested class listens on the game bus, where player tick events
 * are posted, and drains the mapping's queued presses each tick.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Render/client-only keybind registration.
 *
 * Key mappings are registered through the MOD bus event.
 */
@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class QuestKeybindRegisterClient {

    /**
     * The first string is the mapping's name and the last its category in the controls list.
     */
    public static final KeyMapping OPEN_QUEST = new KeyMapping(
            "Lost Saga Quest Open",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            "Lost Saga Item"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_QUEST);
    }

    /**
     * The nested class listens on the default game bus, unlike the outer class on the mod bus.
     */
    @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
    public static class ClientGameEvents {

        @SubscribeEvent
        public static void onClientTick(PlayerTickEvent.Post event) {
            // Player tick events also fire for server-side players; only client ticks read the
            // keyboard.
            if (!event.getEntity().level().isClientSide()) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            // Presses made while a screen is open are drained and dropped, so they don't open the
            // quest once the screen closes.
            if (mc.player == null || mc.screen != null) {
                while (OPEN_QUEST.consumeClick()) {
                    // Discard presses while a GUI is open.
                }
                return;
            }

            // Each queued press sends one command, so two presses in one tick send it twice.
            while (OPEN_QUEST.consumeClick()) {
                if (mc.player.connection != null) {
                    mc.player.connection.sendCommand("openquest_ls_0");
                }
            }
        }
    }
}
