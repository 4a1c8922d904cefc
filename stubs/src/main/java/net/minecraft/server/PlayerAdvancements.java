// Stand-in for the host's PlayerAdvancements: written from this mod's calls, not the real host.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = server.getAdvancements().getCriteria(advancement);
        if (!criteria.isEmpty() && !criteria.contains(criterion)) return false;
        return progress.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        Set<String> done = progress.get(advancement.id());
        return done != null && done.remove(criterion);
    }

    public boolean isDone(AdvancementHolder advancement) {
        Set<String> done = progress.getOrDefault(advancement.id(), Set.of());
        Set<String> criteria = server.getAdvancements().getCriteria(advancement);
        return criteria.isEmpty() ? !done.isEmpty() : done.containsAll(criteria);
    }
}
