// Stand-in for the host's LevelReader: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * hasChunkAt always gives true here, unlike the game, which checks the chunk is loaded.
 */
public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();

    int getHeight(Heightmap.Types type, int x, int z);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    int getSeaLevel();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }
}
