// Stand-in for the host's FluidState: written from this mod's calls, not the real host.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public BlockState createLegacyBlock() {
        // Default state only; Minecraft sets the block's level from the fluid's amount, so flowing
        // fluid differs.
        if (type == Fluids.WATER) return Blocks.WATER.defaultBlockState();
        if (type == Fluids.LAVA) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
