// Stand-in for the host's Difficulty: written from this mod's calls, not the real host.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() {
        return ordinal();
    }
}
