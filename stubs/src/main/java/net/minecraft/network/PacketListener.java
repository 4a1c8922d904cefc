// Stand-in for the host's PacketListener: written from this mod's calls, not the real host.
package net.minecraft.network;

public interface PacketListener {
}
