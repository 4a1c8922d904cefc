// Stand-in for the host's RegistryManager: written from this mod's calls, not the real host.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// The game registries that mods fill through RegisterEvent, in the order the loader posts their
// events: blocks, then items, then the others (items come before entity types, so spawn eggs hold
// their entity type through a holder), then every remaining registry.
public final class RegistryManager {
    private RegistryManager() {
    }

    public static List<Registry<?>> getRegistries() {
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY)
            if (!registries.contains(registry))
                registries.add(registry);
        return registries;
    }

    @SuppressWarnings("unchecked")
    static <T> Registry<T> getRegistry(ResourceLocation registryId) {
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryId);
        if (registry == null)
            throw new IllegalArgumentException("Unknown registry " + registryId);
        return registry;
    }
}
