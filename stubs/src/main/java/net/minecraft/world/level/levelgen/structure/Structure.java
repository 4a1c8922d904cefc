// Stand-in for the host's Structure: written from this mod's calls, not the real host.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
    private final String name;

    protected Structure(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Structure{" + name + "}";
    }
}
