// Stand-in for the host's HumanoidArm: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;
}
