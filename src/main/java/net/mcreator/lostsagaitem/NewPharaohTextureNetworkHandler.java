/*
 * Registers the client-bound NewPharaohTexturePayload under namespace "lost_saga_item" on the mod
 * bus, with its codec and with NewPharaohTextureClientHandler::handle as the client-side receiver.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.network.NewPharaohTextureClientHandler;
import net.mcreator.lostsagaitem.network.NewPharaohTexturePayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class NewPharaohTextureNetworkHandler {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("lost_saga_item")
                .playToClient(
                        NewPharaohTexturePayload.TYPE,
                        NewPharaohTexturePayload.CODEC,
                        NewPharaohTextureClientHandler::handle
                );
    }
}
