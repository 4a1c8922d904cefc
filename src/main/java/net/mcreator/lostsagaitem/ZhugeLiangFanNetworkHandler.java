/*
 * Registers the fan's left-click packet on the mod bus as a client-to-server payload. When one
 * arrives, the sending player is passed to ZhugeLiangFanHandler.handleClientLeftClick, but only if
 * that player is a ServerPlayer.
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
class ZhugeLiangFanNetworkHandler {
   @SubscribeEvent
   public static void registerPayloads(RegisterPayloadHandlersEvent event) {
      PayloadRegistrar registrar = event.registrar("lost_saga_item");
      registrar.playToServer(ZhugeLiangFanLeftClickPayload.TYPE, ZhugeLiangFanLeftClickPayload.CODEC, (payload, context) -> {
         if (payload == null) return;
         // enqueueWork moves the call from the network thread onto the main server thread, where
         // player and world state can be changed.
         context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer) {
               ServerPlayer player = (ServerPlayer)contextPlayer;
               ZhugeLiangFanHandler.handleClientLeftClick(player);
            }
         });
      });
   }
}
