// Stand-in for the host's ServerLevelAccessor: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
