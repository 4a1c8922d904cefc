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
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        Set<String> criteria = server.getAdvancements().getCriteria(advancement);
        // With no loaded criteria any name is accepted, and completion grants no rewards, unlike
        // the host.
        if (!criteria.isEmpty() && !criteria.contains(criterion)) return false;
        return progress.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }
}
