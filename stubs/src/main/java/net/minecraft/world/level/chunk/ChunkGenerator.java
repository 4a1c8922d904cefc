// Stand-in for the host's ChunkGenerator: written from this mod's calls, not the real host.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The flat generator: one floor; the only structures are those placed in the level (/place structure). */
public class ChunkGenerator {
    /**
     * The nearest placed structure of the set whose chunk is at most searchRadius chunks from pos's chunk across, with
     * the position it was placed at; null when there is none. Nothing is ever located here for good, so skipKnownStructures
     * skips nothing.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        Pair<BlockPos, Holder<Structure>> nearest = null;
        for (Pair<BlockPos, Holder<Structure>> placed : level.placedStructures()) {
            BlockPos at = placed.getFirst();
            if (!structures.contains(placed.getSecond()) || Math.abs((at.getX() >> 4) - (pos.getX() >> 4)) > searchRadius
                    || Math.abs((at.getZ() >> 4) - (pos.getZ() >> 4)) > searchRadius)
                continue;
            if (nearest == null || at.distSqr(pos) < nearest.getFirst().distSqr(pos))
                nearest = placed;
        }
        return nearest;
    }
}
