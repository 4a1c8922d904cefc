// Stand-in for the host's Fluids: written from this mod's calls, not the real host.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", false);
    public static final Fluid WATER = new Fluid("water", true);
    public static final Fluid LAVA = new Fluid("lava", true);

    static {
        WATER.addTag(FluidTags.WATER);
        LAVA.addTag(FluidTags.LAVA);
    }
}
