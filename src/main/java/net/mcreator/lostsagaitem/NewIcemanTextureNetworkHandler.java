/*
 * Registers the server-to-client payload that carries the iceman texture state, decoded with its
 * codec and handed to NewIcemanTextureClientHandler on the client.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.network.NewIcemanTextureClientHandler;
import net.mcreator.lostsagaitem.network.NewIcemanTexturePayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD)
public class NewIcemanTextureNetworkHandler {

  @SubscribeEvent
  public static void registerPayloads(RegisterPayloadHandlersEvent event) {
    // Client and server must register the same version string here, or this payload channel fails
    // to match.
    PayloadRegistrar registrar = event.registrar("new_iceman_1");
    registrar.playToClient(NewIcemanTexturePayload.TYPE, NewIcemanTexturePayload.CODEC, NewIcemanTextureClientHandler::handle);
  }
}
