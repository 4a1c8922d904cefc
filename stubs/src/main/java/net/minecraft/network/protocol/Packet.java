// Stand-in for the host's Packet: written from this mod's calls, not the real host.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
