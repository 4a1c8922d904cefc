/*
 * Registers the left-click payload on the mod bus as a client-to-server play packet and passes
 * each received click to LightningMageHandler for the sending player.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(
        modid = "lost_saga_item",
        bus = EventBusSubscriber.Bus.MOD
)
class LightningMageNetworkHandler {
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("lost_saga_item").playToServer(LightningMageLeftClickPayload.TYPE, LightningMageLeftClickPayload.CODEC, (payload, context) -> {
            if (payload == null) {
                return;
            }
            // Payload handlers may run off the main server thread, so the work is queued onto it
            // before the player is touched; only server-side players are forwarded.
            context.enqueueWork(() -> {
                Player contextPlayer = context.player();
                if (contextPlayer instanceof ServerPlayer) {
                    ServerPlayer serverPlayer = (ServerPlayer) contextPlayer;
                    LightningMageHandler.handleClientLeftClick(serverPlayer);
                }
            });
        });
    }
}
