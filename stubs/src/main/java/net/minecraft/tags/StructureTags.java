// Stand-in for the host's StructureTags: written from this mod's calls, not the real host.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public interface StructureTags {
    TagKey<Structure> VILLAGE = TagKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("village"));
}
