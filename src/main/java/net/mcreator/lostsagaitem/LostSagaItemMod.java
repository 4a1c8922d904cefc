/*
 * Sets up the mod when the loader builds it: each deferred register is attached to the mod event
 * bus, and a listener for the payload registration event is subscribed. Other classes queue
 * payloads through addNetworkMessage. When that event fires, registerNetworking hands every queued
 * entry to one registrar under the "lost_saga_item" namespace. The list is read only at that
 * moment, so a payload queued after the event has fired is never registered here.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.GearTicketChoiceMenus;
import net.mcreator.lostsagaitem.init.LostSagaItemModAttributes;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlockEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModBlocks;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMenus;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.init.LostSagaItemModSounds;
import net.mcreator.lostsagaitem.init.LostSagaItemModTabs;
import net.mcreator.lostsagaitem.init.MoonlightCustomMenus;
import net.mcreator.lostsagaitem.init.RelicCustomMenus;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("lost_saga_item")
public class LostSagaItemMod {
	/**
	 * Payloads handed over during common setup. They are registered in both directions, because
	 * each handler checks the flow itself.
	 */
	private static final List<NetworkMessage<?>> MESSAGES = new ArrayList<>();

	/**
	 * Holds a payload's type, codec and handler together, so the whole entry can be registered
	 * later with a single call once a registrar exists.
	 */
	private record NetworkMessage<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		void register(PayloadRegistrar registrar) {
			registrar.playBidirectional(type, codec, handler);
		}
	}

	public LostSagaItemMod(IEventBus modBus, ModContainer container) {
		// Entries exist only after each register is attached to the mod event bus.
		LostSagaItemModBlocks.REGISTRY.register(modBus);
		LostSagaItemModItems.REGISTRY.register(modBus);
		LostSagaItemModEntities.REGISTRY.register(modBus);
		LostSagaItemModBlockEntities.REGISTRY.register(modBus);
		LostSagaItemModMenus.REGISTRY.register(modBus);
		MoonlightCustomMenus.REGISTRY.register(modBus);
		RelicCustomMenus.REGISTRY.register(modBus);
		GearTicketChoiceMenus.REGISTRY.register(modBus);
		LostSagaItemModMobEffects.REGISTRY.register(modBus);
		LostSagaItemModParticleTypes.REGISTRY.register(modBus);
		LostSagaItemModSounds.REGISTRY.register(modBus);
		LostSagaItemModAttributes.REGISTRY.register(modBus);
		LostSagaItemModTabs.REGISTRY.register(modBus);
		// The constructor only subscribes this listener. The listener itself runs later, when the
		// mod bus posts the payload registration event.
		modBus.addListener(LostSagaItemMod::registerNetworking);
	}

	/**
	 * Must be called before the payload registration event fires, because MESSAGES is read just
	 * once at that point.
	 */
	public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		MESSAGES.add(new NetworkMessage<>(type, codec, handler));
	}

	private static void registerNetworking(RegisterPayloadHandlersEvent event) {
		// The namespace passed here matches the mod id given in the @Mod annotation.
		PayloadRegistrar registrar = event.registrar("lost_saga_item");
		MESSAGES.forEach(message -> message.register(registrar));
	}
}
