// Stand-in for the host's Fluid: written from this mod's calls, not the real host.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags = new HashSet<>();
    private final FluidState defaultFluidState;

    public Fluid(String name, boolean source) {
        this.name = name;
        this.defaultFluidState = new FluidState(this, source);
    }

    public FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public boolean is(TagKey<Fluid> tag) {
        for (TagKey<Fluid> own : tags) {
            // Only tags given to addTag count, matched by location alone; Minecraft reads the
            // fluid's registry tags.
            if (own.location().equals(tag.location())) return true;
        }
        return false;
    }

    public void addTag(TagKey<Fluid> tag) {
        tags.add(tag);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
