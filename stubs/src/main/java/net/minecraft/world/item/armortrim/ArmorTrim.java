// Stand-in for the host's ArmorTrim: written from this mod's calls, not the real host.
package net.minecraft.world.item.armortrim;

import java.util.Objects;

import net.minecraft.core.Holder;

public class ArmorTrim {
    private final Holder<TrimMaterial> material;
    private final Holder<TrimPattern> pattern;

    public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArmorTrim other && material.equals(other.material) && pattern.equals(other.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }
}
