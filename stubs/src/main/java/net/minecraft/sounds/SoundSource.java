// Stand-in for the host's SoundSource: written from this mod's calls, not the real host.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS;
}
