// Stand-in for the host's SpawnGroupData: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
