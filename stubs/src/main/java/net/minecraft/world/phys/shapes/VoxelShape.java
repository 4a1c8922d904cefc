// Stand-in for the host's VoxelShape: written from this mod's calls, not the real host.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import java.util.List;

/** A shape made of boxes (the stand-in keeps the boxes, not a voxel grid). */
public abstract class VoxelShape {
    public abstract List<AABB> toAabbs();

    public double max(Direction.Axis axis) {
        return toAabbs().stream().mapToDouble(box -> box.max(axis)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public boolean isEmpty() {
        return toAabbs().isEmpty();
    }
}
