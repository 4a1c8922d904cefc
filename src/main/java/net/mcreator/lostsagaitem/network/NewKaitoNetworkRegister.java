/*
 * Registers three server-to-client payloads for the lost_saga_item namespace when the mod bus
 * fires RegisterPayloadHandlersEvent: the Kaito camera snap, the Kaito leash sync and the
 * laser-ears leash sync. Each registration pairs a payload type with its codec and a lambda that
 * calls the payload's static handle method.
 */
package net.mcreator.lostsagaitem.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class NewKaitoNetworkRegister {

	@SubscribeEvent
	public static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// The registrar is scoped to lost_saga_item, the same namespace used in every payload TYPE
		// in this package.
		PayloadRegistrar registrar = event.registrar("lost_saga_item");

		// playToClient accepts these payloads only from server to client during the play phase.
		registrar.playToClient(NewKaitoCameraSnapPayload.TYPE, NewKaitoCameraSnapPayload.CODEC, (payload, context) -> NewKaitoCameraSnapPayload.handle(payload, context));

		registrar.playToClient(NewKaitoLeashSyncPayload.TYPE, NewKaitoLeashSyncPayload.CODEC, (payload, context) -> NewKaitoLeashSyncPayload.handle(payload, context));
		registrar.playToClient(LaserEarsLeashSyncPayload.TYPE, LaserEarsLeashSyncPayload.CODEC, (payload, context) -> LaserEarsLeashSyncPayload.handle(payload, context));
	}
}
