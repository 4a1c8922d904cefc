/*
 * Registers the left-click payload as a play-phase packet sent from client to server. On receipt,
 * the sending server player is handed to FloriaStaffHandler.handleClientLeftClick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
class FloriaStaffNetworkHandler {
  @SubscribeEvent
  public static void registerPayloads(RegisterPayloadHandlersEvent event) {
    PayloadRegistrar registrar = event.registrar("lost_saga_item");
    registrar.playToServer(
        FloriaStaffLeftClickPayload.TYPE,
        FloriaStaffLeftClickPayload.CODEC,
        (payload, context) -> {
          if (payload == null) {
            return;
          }
          // Work is queued so the staff logic runs on the main server thread rather than the
          // network thread that delivers the packet.
          context.enqueueWork(
              () -> {
                Player contextPlayer = context.player();
                if (contextPlayer instanceof ServerPlayer player) {
                  FloriaStaffHandler.handleClientLeftClick(player);
                }
              });
        });
  }
}
