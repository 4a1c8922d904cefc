/*
 * Registers the left-click message as client-to-server during mod setup. The handler drops a null
 * payload, then queues work that passes the sending player to IceMageHandler.handleClientLeftClick
 * if that player is a ServerPlayer.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
class IceMageNetworkHandler {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("lost_saga_item");

        registrar.playToServer(
                IceMageLeftClickPayload.TYPE,
                IceMageLeftClickPayload.CODEC,
                (payload, context) -> {
                    if (payload == null) {
                        return;
                    }

                    // enqueueWork runs the call on the server main thread instead of the network
                    // thread, so the handler can touch game state.
                    context.enqueueWork(() -> {
                        Player owner = context.player();
                        if (owner instanceof ServerPlayer player) {
                            IceMageHandler.handleClientLeftClick(player);
                        }
                    });
                }
        );
    }
}
