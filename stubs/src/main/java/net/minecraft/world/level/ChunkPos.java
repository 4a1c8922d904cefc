// Stand-in for the host's ChunkPos: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16 x 16 column of blocks, packed into a long: x in the low 32 bits, z in the high. */
public class ChunkPos {
    public static long asLong(BlockPos pos) {
        return (pos.getX() >> 4) & 0xFFFFFFFFL | ((pos.getZ() >> 4) & 0xFFFFFFFFL) << 32;
    }
}
