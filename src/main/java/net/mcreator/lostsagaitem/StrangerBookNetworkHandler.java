/*
 * Registers the stranger book left-click payload as a client-to-server message during mod setup.
 * Each received message has its handling queued onto the main game thread. When that queued work
 * runs, StrangerBookHandler.handleClientLeftClick is called for the sending player, provided it is
 * a server player.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(
   modid = "lost_saga_item",
   bus = EventBusSubscriber.Bus.MOD
)
class StrangerBookNetworkHandler {
   @SubscribeEvent
   public static void registerPayloads(RegisterPayloadHandlersEvent event) {
      event.registrar("lost_saga_item").playToServer(StrangerBookLeftClickPayload.TYPE, StrangerBookLeftClickPayload.CODEC, (StrangerBookLeftClickPayload payload, IPayloadContext context) -> {
         if (payload != null) {
            // enqueueWork defers the call to the main game thread, so the handler does not touch
            // game state from the network thread.
            context.enqueueWork(() -> {
               Player contextPlayer = context.player();
               if (contextPlayer instanceof ServerPlayer player) {
                  StrangerBookHandler.handleClientLeftClick(player);
               }

            });
         }
      });
   }
}
