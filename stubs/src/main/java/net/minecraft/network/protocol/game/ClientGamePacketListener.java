// Stand-in for the host's ClientGamePacketListener: written from this mod's calls, not the real host.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
