// Stand-in for the host's Brain: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** The memories of an entity; the stand-in's mobs run on goals, so it only stores them. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }
}
