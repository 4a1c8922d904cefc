// Stand-in for the host's ClientboundSetCarriedItemPacket: written from this mod's calls, not the real host.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client which hotbar slot is selected (here the client copies it from the server player anyway). */
public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    public ClientboundSetCarriedItemPacket(int slot) {
    }
}
