// Stand-in for the host's ServerChunkCache: written from this mod's calls, not the real host.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) {
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
