// Stand-in for the host's VoxelShape: written from this mod's calls, not the real host.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

/** A shape made of boxes (the stand-in keeps the boxes, not a voxel grid). */
public abstract class VoxelShape {
    public abstract List<AABB> toAabbs();

    public boolean isEmpty() {
        return toAabbs().isEmpty();
    }
}
