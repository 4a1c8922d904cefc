// Stand-in for the host's SoundSource: written from this mod's calls, not the real host.
package net.minecraft.sounds;

import java.util.Locale;

public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
