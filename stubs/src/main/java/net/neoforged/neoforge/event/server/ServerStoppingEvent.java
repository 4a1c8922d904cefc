// Stand-in for the host's ServerStoppingEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

// Posted when the server begins to stop, while its levels are still there.
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
