// Stand-in for the host's PayloadRegistrar: written from this mod's calls, not the real host.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Registers play-phase payloads with their codec, handler and allowed direction.
public class PayloadRegistrar {
    /**
     * Only the version is kept: this stub has no optional(), versioned() or executesOn() settings,
     * which NeoForge's registrar offers for optional payloads, version changes and handler
     * threads.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
            IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.PayloadRegistration<>(type, reader, handler, true, false, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
            IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.PayloadRegistration<>(type, reader, handler, false, true, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader,
            IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.PayloadRegistration<>(type, reader, handler, true, true, version));
        return this;
    }
}
