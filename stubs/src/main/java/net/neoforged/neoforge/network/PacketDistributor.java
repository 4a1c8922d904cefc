// Stand-in for the host's PacketDistributor: written from this mod's calls, not the real host.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// Sends payloads between the server and the one client of this process. Each payload is encoded
// with its registered codec into a buffer and decoded again, and the copy goes to the handler
// registered for it, with a context naming the receiving side's player and the flow. Work the
// handler enqueues runs at the start of the receiving side's next tick. Payloads sent to a
// player before the client has joined wait for it, as they would in the connection.
public final class PacketDistributor {
    private static final Connection SERVER_CONNECTION = new Connection(PacketFlow.SERVERBOUND);
    private static final Connection CLIENT_CONNECTION = new Connection(PacketFlow.CLIENTBOUND);
    private static final Deque<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT_WORK = new ArrayDeque<>();
    private static final List<Waiting<?>> WAITING_FOR_CLIENT = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer client = clientPlayer();
        if (client == null)
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no client is connected");
        ServerPlayer sender = client.serverPlayer();
        deliver(PacketFlow.SERVERBOUND, sender, payload);
        for (CustomPacketPayload p : payloads)
            deliver(PacketFlow.SERVERBOUND, sender, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer() == null) {
            WAITING_FOR_CLIENT.add(Waiting.of(player.getUUID(), payload));
            for (CustomPacketPayload p : payloads)
                WAITING_FOR_CLIENT.add(Waiting.of(player.getUUID(), p));
            return;
        }
        LocalPlayer client = clientOf(player);
        // Server players other than this process's client get nothing in this stub; NeoForge sends
        // to each player's own connection.
        if (client == null)
            return;
        deliver(PacketFlow.CLIENTBOUND, client, payload);
        for (CustomPacketPayload p : payloads)
            deliver(PacketFlow.CLIENTBOUND, client, p);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players()))
            sendToPlayer(player, payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null)
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers()))
                sendToPlayer(player, payload, payloads);
    }

    // Runs the work handlers enqueued for one side: SERVERBOUND before a server tick, CLIENTBOUND before a client tick.
    public static void runQueuedWork(PacketFlow flow) {
        // NeoForge has no such method; enqueued work and waiting payloads stay queued until
        // something calls this.
        LocalPlayer client = clientPlayer();
        if (flow == PacketFlow.CLIENTBOUND && client != null && !WAITING_FOR_CLIENT.isEmpty()) {
            List<Waiting<?>> waiting = new ArrayList<>(WAITING_FOR_CLIENT);
            WAITING_FOR_CLIENT.clear();
            // Waiting payloads addressed to any player but the client are discarded here; NeoForge
            // would have sent them to that player's connection.
            for (Waiting<?> w : waiting)
                if (w.playerId().equals(client.getUUID()))
                    w.handle(client);
        }
        Deque<Runnable> queue = flow == PacketFlow.SERVERBOUND ? SERVER_WORK : CLIENT_WORK;
        for (int n = queue.size(); n > 0 && !queue.isEmpty(); n--)
            queue.poll().run();
    }

    private static LocalPlayer clientPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }

    // The client player of this process when it is the given server player's client.
    private static LocalPlayer clientOf(ServerPlayer player) {
        LocalPlayer client = clientPlayer();
        if (client == null || player == null)
            return null;
        return client.serverPlayer() == player || client.getUUID().equals(player.getUUID()) ? client : null;
    }

    private static void deliver(PacketFlow flow, Player receiver, CustomPacketPayload payload) {
        // The handler runs inside the send call, on the sender's thread, unlike NeoForge, which
        // handles the payload later on the receiving side.
        transfer(flow, payload).handle(receiver);
    }

    // The payload as the other side reads it: checked against its registration, encoded and decoded.
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Transferred<T> transfer(PacketFlow flow, CustomPacketPayload payload) {
        NetworkRegistry.PayloadRegistration<T> registration = (NetworkRegistry.PayloadRegistration<T>) NetworkRegistry.get(payload.type().id());
        if (registration == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (!registration.allows(flow))
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent "
                    + (flow == PacketFlow.SERVERBOUND ? "to the server" : "to the client"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buf, (T) payload);
            T copy = registration.codec().decode(buf);
            if (buf.readableBytes() != 0)
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
            return new Transferred<>(flow, registration, copy);
        } finally {
            buf.release();
        }
    }

    private record Transferred<T extends CustomPacketPayload>(PacketFlow flow, NetworkRegistry.PayloadRegistration<T> registration, T copy) {
        void handle(Player receiver) {
            registration.handler().handle(copy, new Context(flow, receiver));
        }
    }

    private record Waiting<T extends CustomPacketPayload>(UUID playerId, Transferred<T> payload) {
        static Waiting<?> of(UUID playerId, CustomPacketPayload payload) {
            return new Waiting<>(playerId, transfer(PacketFlow.CLIENTBOUND, payload));
        }

        void handle(Player receiver) {
            payload.handle(receiver);
        }
    }

    private record Context(PacketFlow flow, Player player) implements IPayloadContext {
        @Override
        public Connection connection() {
            // Every payload of one flow reports the same Connection made in this class, not the
            // link it travelled over as in NeoForge.
            return flow == PacketFlow.SERVERBOUND ? SERVER_CONNECTION : CLIENT_CONNECTION;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            (flow == PacketFlow.SERVERBOUND ? SERVER_WORK : CLIENT_WORK).add(() -> {
                try {
                    task.run();
                    future.complete(null);
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
            });
            return future;
        }
    }
}
