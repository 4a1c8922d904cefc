// Stand-in for the host's ServerAdvancementManager: written from this mod's calls, not the real host.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();
    private final Map<ResourceLocation, Set<String>> criteria;

    public ServerAdvancementManager(ReloadableServerResources resources) {
        this.criteria = resources.advancementCriteria();
        // Holders carry only their id here, while the host's holders also carry the parsed
        // advancement.
        for (ResourceLocation id : criteria.keySet()) advancements.put(id, new AdvancementHolder(id));
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Set<String> getCriteria(AdvancementHolder advancement) {
        return criteria.getOrDefault(advancement.id(), Set.of());
    }
}
