// Stand-in for the host's Shapes: written from this mod's calls, not the real host.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = of(List.of());
    private static final VoxelShape BLOCK = create(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * A flat box stays a one-box shape in this stub, unlike Minecraft, whose create returns
     * empty() for it.
     */
    public static VoxelShape create(AABB box) {
        return of(List.of(box));
    }

    static VoxelShape of(List<AABB> boxes) {
        List<AABB> copy = List.copyOf(boxes);
        return new VoxelShape() {
            @Override
            public List<AABB> toAabbs() {
                return copy;
            }
        };
    }
}
