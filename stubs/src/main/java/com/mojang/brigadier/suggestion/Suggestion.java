// Stand-in for the host's Suggestion: written from this mod's calls, not the real host.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(int start, String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
