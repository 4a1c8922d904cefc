// Stand-in for the host's ResourceManager: written from this mod's calls, not the real host.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    default Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        return Map.of();
    }
}
