/*
 * Registers the left-click payload on the mod event bus and sends each one on to the same stab
 * logic the game events use.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
class MedicWeaponNetworkHandler {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar("lost_saga_item");

        // playToServer registers the payload for the client-to-server direction only.
        registrar.playToServer(MedicWeaponLeftClickPayload.TYPE,
                MedicWeaponLeftClickPayload.CODEC, (payload, context) -> {
            if (payload == null) {
                return;
            }
            // Packet handlers run off the main server thread; enqueueWork moves the stab onto it,
            // where handleClientLeftClick checks the held item, cooldown and charging state
            // itself.
            context.enqueueWork(() -> {
                Player currentPlayer = context.player();
                if (currentPlayer instanceof ServerPlayer player) {
                    MedicWeaponHandler.handleClientLeftClick(player);
                }
            });
        });
    }
}
