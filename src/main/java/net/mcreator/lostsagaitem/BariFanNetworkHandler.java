/*
 * Registers the Bari fan left-click packet on the mod bus as play-to-server. On receipt it hands
 * the sending server player to BariFanHandler.handleClientLeftClick.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
class BariFanNetworkHandler {

	@SubscribeEvent
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		final var registrar = event.registrar("lost_saga_item");

		registrar.playToServer(
				BariFanLeftClickPayload.TYPE,
				BariFanLeftClickPayload.CODEC,
				(payload, context) -> {
					if (payload == null) return;

					// enqueueWork runs the call on the main game thread, where player and world
					// state can be changed.
					context.enqueueWork(() -> {
						Player contextPlayer = context.player();
						if (contextPlayer instanceof ServerPlayer player) {
							BariFanHandler.handleClientLeftClick(player);
						}
					});
				}
		);
	}
}
