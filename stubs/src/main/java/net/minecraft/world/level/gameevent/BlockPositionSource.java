// Stand-in for the host's BlockPositionSource: written from this mod's calls, not the real host.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.BlockPos;

public class BlockPositionSource implements PositionSource {
    public BlockPositionSource(BlockPos pos) {
    }
}
