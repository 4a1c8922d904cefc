// Stand-in for the host's EntityJoinLevelEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

// Posted when an entity is added to a level; cancelled, the entity is not added.
public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    // No level here is saved to or loaded from disk: every entity joins fresh.
    public boolean loadedFromDisk() {
        return false;
    }
}
