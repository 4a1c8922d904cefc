// Stand-in for the host's ServerLevelAccessor: written from this mod's calls, not the real host.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
