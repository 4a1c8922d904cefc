// Stand-in for the host's Suggestions: written from this mod's calls, not the real host.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        Map<String, Suggestion> texts = new LinkedHashMap<>();
        for (Suggestions suggestions : input) {
            for (Suggestion suggestion : suggestions.getList()) {
                texts.putIfAbsent(suggestion.apply(command), suggestion);
            }
        }
        List<Suggestion> merged = new ArrayList<>(texts.values());
        merged.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(merged);
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
