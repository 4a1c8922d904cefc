// Stand-in for the host's Connection: written from this mod's calls, not the real host.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;

/** One end of the in-process link; disconnecting only records why. */
public class Connection {
    private Component disconnectedReason;

    public Connection(PacketFlow receiving) {
    }

    public void disconnect(Component reason) {
        if (disconnectedReason == null) {
            disconnectedReason = reason;
        }
    }
}
