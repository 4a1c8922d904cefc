/*
 * Registers a server-to-client payload on the mod bus. Its handler adds an entity UUID to the
 * shared set that ReaperCrucifyPoseOverride reads, or removes it when the payload's crucified flag
 * is false.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.client.ReaperCrucifyPoseOverride;
import net.mcreator.lostsagaitem.network.ReaperCrucifyPayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class ReaperCrucifyPayloadHandler {
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final var registrar = event.registrar("lost_saga_item");
        registrar.playToClient(ReaperCrucifyPayload.TYPE, ReaperCrucifyPayload.CODEC, (payload, context) -> {
            if (payload == null) return;
            // enqueueWork moves the set change onto the main thread instead of the network thread.
            context.enqueueWork(() -> {
                if (payload.crucified()) {
                    ReaperCrucifyPoseOverride.CRUCIFIED_UUIDS.add(payload.entityUUID());
                } else {
                    ReaperCrucifyPoseOverride.CRUCIFIED_UUIDS.remove(payload.entityUUID());
                }
            });
        });
    }
}
