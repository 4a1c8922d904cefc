// Stand-in for the host's MobCategory: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC
}
