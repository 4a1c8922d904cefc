// Stand-in for the host's Direction: written from this mod's calls, not the real host.
package net.minecraft.core;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

import java.util.Arrays;
import java.util.Comparator;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    /** The six directions, the one closest to the entity's view first and its opposite last. */
    public static Direction[] orderedByNearest(Entity entity) {
        Vec3 look = Vec3.directionFromRotation(entity.getXRot(), entity.getYRot());
        Direction[] ordered = values().clone();
        Arrays.sort(ordered, Comparator.comparingDouble((Direction d) ->
                d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z).reversed());
        return ordered;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vector3f step() {
        return new Vector3f(getStepX(), getStepY(), getStepZ());
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /**
     * This Axis holds only its three constants, unlike the host's, which also has methods such as
     * choose, isHorizontal and isVertical.
     */
    public enum Axis {
        X,
        Y,
        Z;
    }
}
