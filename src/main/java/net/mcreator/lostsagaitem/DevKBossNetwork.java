/*
 * Registers the boss info payload as server-to-client on the mod event bus. It also offers two
 * send helpers: sendUpdate marks a boss bar active with its level and timer, and sendClear sends
 * the same id marked inactive with zeroed values. Both do nothing when the player or the bar id is
 * null.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class DevKBossNetwork {
	@SubscribeEvent
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");
		// Only playToClient is registered, so this payload travels from server to client.
		registrar.playToClient(DevKBossInfoPayload.TYPE, DevKBossInfoPayload.STREAM_CODEC, DevKBossInfoPayload::handle);
	}

	public static void sendUpdate(ServerPlayer player, UUID bossBarId, int level, int timerTicks) {
		if (player == null || bossBarId == null) {
			return;
		}
		PacketDistributor.sendToPlayer(player, new DevKBossInfoPayload(bossBarId, true, level, timerTicks));
	}

	public static void sendClear(ServerPlayer player, UUID bossBarId) {
		if (player == null || bossBarId == null) {
			return;
		}
		// Inactive with level and timer set to 0, keyed by the same bar id as earlier updates.
		PacketDistributor.sendToPlayer(player, new DevKBossInfoPayload(bossBarId, false, 0, 0));
	}
}
