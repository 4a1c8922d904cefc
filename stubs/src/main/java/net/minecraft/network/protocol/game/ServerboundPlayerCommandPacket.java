// Stand-in for the host's ServerboundPlayerCommandPacket: written from this mod's calls, not the real host.
package net.minecraft.network.protocol.game;

/** What the client tells the server its player started doing; here only its actions are kept. */
public class ServerboundPlayerCommandPacket {
    public enum Action {
        START_FALL_FLYING
    }
}
