// Stand-in for the host's ExplosionDamageCalculator: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Decides what an explosion does; by default it hurts every entity it reaches. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }
}
