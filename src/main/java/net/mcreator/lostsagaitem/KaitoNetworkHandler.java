/*
 * Registers the Kaito morph input payload on the mod event bus as client-to-server only, so the
 * server decodes it with its stream codec and passes it to its handle method.
 */
package net.mcreator.lostsagaitem;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class KaitoNetworkHandler {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
                KaitoMorphInputPayload.TYPE,
                KaitoMorphInputPayload.STREAM_CODEC,
                KaitoMorphInputPayload::handle
        );
    }
}
