// Stand-in for the host's Suggestions: written from this mod's calls, not the real host.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
