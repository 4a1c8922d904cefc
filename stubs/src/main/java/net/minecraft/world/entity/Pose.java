// Stand-in for the host's Pose: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SWIMMING,
    CROUCHING,
    DYING,
    SITTING
}
