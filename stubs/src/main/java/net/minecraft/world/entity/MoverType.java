// Stand-in for the host's MoverType: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
