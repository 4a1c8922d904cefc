// Stand-in for the host's RelativeMovement: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z
}
