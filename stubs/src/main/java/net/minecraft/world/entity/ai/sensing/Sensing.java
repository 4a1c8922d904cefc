// Stand-in for the host's Sensing: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** What a mob can see this tick; answers are kept until the next tick. */
public class Sensing {
    private final Mob mob;
    private final Set<Entity> seen = new HashSet<>();
    private final Set<Entity> unseen = new HashSet<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        seen.clear();
        unseen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        if (seen.contains(entity)) {
            return true;
        }
        if (unseen.contains(entity)) {
            return false;
        }
        boolean visible = mob.hasLineOfSight(entity);
        (visible ? seen : unseen).add(entity);
        return visible;
    }
}
