// Stand-in for the host's LightningBolt: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A strike that lasts a few ticks; unless visual only, it hits each entity near it once. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        life--;
        if (life < 0) {
            discard();
            return;
        }
        if (!level().isClientSide() && !visualOnly) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            for (Entity entity : level().getEntities(this, area, Entity::isAlive)) {
                if (hitEntities.add(entity)) {
                    entity.thunderHit((ServerLevel) level(), this);
                }
            }
        }
    }
}
