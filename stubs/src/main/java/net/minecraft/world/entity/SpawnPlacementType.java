// Stand-in for the host's SpawnPlacementType: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

/** Where a type may spawn naturally; nothing spawns naturally in the stand-in. */
public interface SpawnPlacementType {
}
