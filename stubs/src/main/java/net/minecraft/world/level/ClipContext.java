// Stand-in for the host's ClipContext: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /**
     * Each block is a yes-or-no full cube here, while the game returns the block's collision,
     * outline or visual shape and uses the entity for collision context.
     */
    public boolean blockStops(BlockState state) {
        return switch (block) {
            case COLLIDER -> state.hasCollision();
            case OUTLINE, VISUAL -> !state.isAir() && !state.liquid();
            case FALLDAMAGE_RESETTING -> state.hasCollision() || state.is(net.minecraft.world.level.block.Blocks.COBWEB);
        };
    }

    public boolean fluidStops(FluidState state) {
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case ANY -> !state.isEmpty();
            case WATER -> state.getType() == net.minecraft.world.level.material.Fluids.WATER;
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
