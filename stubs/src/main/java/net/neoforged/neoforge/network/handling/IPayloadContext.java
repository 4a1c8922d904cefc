// Stand-in for the host's IPayloadContext: written from this mod's calls, not the real host.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

// What a payload handler knows about the payload it got.
public interface IPayloadContext {
    // The connection the payload came through.
    Connection connection();

    // The receiving side's player: the server player of the sender for serverbound, the client player for clientbound.
    Player player();

    PacketFlow flow();

    // Runs the work on the receiving side's main thread, at the start of its next tick.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
