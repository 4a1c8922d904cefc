// Stand-in for the host's Structure: written from this mod's calls, not the real host.
package net.minecraft.world.level.levelgen.structure;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public abstract class Structure {
    private final String name;
    private final Set<TagKey<Structure>> tags = new HashSet<>();

    protected Structure(String name) {
        this.name = name;
    }

    /** Whether the structure is in the tag (the villages are in StructureTags.VILLAGE). */
    public boolean is(TagKey<Structure> tag) {
        return tags.contains(tag);
    }

    public void addTag(TagKey<Structure> tag) {
        tags.add(tag);
    }

    @Override
    public String toString() {
        return "Structure{" + name + "}";
    }
}
