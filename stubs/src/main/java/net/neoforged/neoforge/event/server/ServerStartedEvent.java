// Stand-in for the host's ServerStartedEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

// Posted when the server is ready to tick.
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
