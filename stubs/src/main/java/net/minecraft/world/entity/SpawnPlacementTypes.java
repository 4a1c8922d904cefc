// Stand-in for the host's SpawnPlacementTypes: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
}
