// Stand-in for the host's NetworkRegistry: written from this mod's calls, not the real host.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// The payloads registered through RegisterPayloadHandlersEvent, by id.
public class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    /**
     * version is only stored here; NeoForge compares it with the other side's when a connection is
     * set up.
     */
    public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient, boolean toServer, String version) {
        public boolean allows(PacketFlow flow) {
            return flow == PacketFlow.CLIENTBOUND ? toClient : toServer;
        }
    }

    static void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.containsKey(id))
            throw new IllegalStateException("Duplicate payload registration for " + id);
        PAYLOADS.put(id, registration);
    }

    public static PayloadRegistration<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    public static Map<ResourceLocation, PayloadRegistration<?>> getPayloads() {
        return Collections.unmodifiableMap(PAYLOADS);
    }
}
