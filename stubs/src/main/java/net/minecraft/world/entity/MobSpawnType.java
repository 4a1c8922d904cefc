// Stand-in for the host's MobSpawnType: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public enum MobSpawnType {
    STRUCTURE,
    MOB_SUMMONED,
    SPAWN_EGG
}
