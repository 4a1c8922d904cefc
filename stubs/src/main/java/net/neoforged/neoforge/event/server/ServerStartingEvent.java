// Stand-in for the host's ServerStartingEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

// Posted after the server's levels are created, before it ticks.
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
