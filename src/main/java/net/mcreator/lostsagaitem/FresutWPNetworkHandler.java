/*
 * Registers FresutWPLeftClickPayload on the mod bus as a play-to-server payload. Each payload
 * received passes its sending player to FresutWeaponHandler.handleClientLeftClick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
class FresutWPNetworkHandler {
	@SubscribeEvent
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		event.registrar("lost_saga_item").playToServer(
				FresutWPLeftClickPayload.TYPE,
				FresutWPLeftClickPayload.CODEC,
				(payload, context) -> {
					if (payload == null)
						return;
					// Payload handlers run on the network thread. enqueueWork defers the call to
					// the main server thread so game state is only touched there.
					context.enqueueWork(() -> {
						Player contextPlayer = context.player();
						if (contextPlayer instanceof ServerPlayer player) {
							FresutWeaponHandler.handleClientLeftClick(player);
						}
					});
				});
	}
}
