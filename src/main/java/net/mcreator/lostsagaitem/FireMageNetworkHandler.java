/*
 * Registers the left-click payload as client-to-server on the mod bus. On receipt, the sending
 * player, if it is a ServerPlayer, is passed to FireMageHandler.handleClientLeftClick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(
        modid = "lost_saga_item",
        bus = EventBusSubscriber.Bus.MOD
)
class FireMageNetworkHandler
{
    @SubscribeEvent
    public static void registerPayloads(final RegisterPayloadHandlersEvent event)
    {
        PayloadRegistrar registrar =
                event.registrar("lost_saga_item");

        registrar.playToServer(
                FireMageLeftClickPayload.TYPE,
                FireMageLeftClickPayload.CODEC,
                (payload, context) ->
                {
                    if (payload == null)
                        return;

                    // Game state is only touched inside enqueueWork, which runs the task on the
                    // main server thread rather than on the network thread that received the
                    // packet.
                    context.enqueueWork(() ->
                    {
                        Player entity = context.player();

                        if (entity instanceof ServerPlayer player)
                        {
                            FireMageHandler.handleClientLeftClick(player);
                        }
                    });
                }
        );
    }
}
