// Stand-in for the host's PacketFlow: written from this mod's calls, not the real host.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
