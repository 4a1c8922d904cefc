// Stand-in for the host's ServerboundPlayerActionPacket: written from this mod's calls, not the real host.
package net.minecraft.network.protocol.game;

/** What the client tells the server its player did with a block or the held item; here only its actions are kept. */
public class ServerboundPlayerActionPacket {
    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK,
        DROP_ALL_ITEMS,
        DROP_ITEM,
        RELEASE_USE_ITEM
    }
}
