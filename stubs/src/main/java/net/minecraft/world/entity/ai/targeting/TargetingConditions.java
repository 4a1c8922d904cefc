// Stand-in for the host's TargetingConditions: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Whether one entity may pick another as a target: range, sight, alliance and a selector. */
public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();

    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions copy() {
        TargetingConditions copy = new TargetingConditions(isCombat);
        copy.range = range;
        copy.checkLineOfSight = checkLineOfSight;
        copy.selector = selector;
        return copy;
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(@Nullable LivingEntity source, LivingEntity target) {
        if (source == target || !target.canBeSeenByAnyone()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (source == null) {
            return !isCombat || target.canBeSeenAsEnemy();
        }
        if (isCombat && (!source.canAttack(target) || source.isAlliedTo(target))) {
            return false;
        }
        // The host scales this range by how visible the target is (invisibility, sneaking, worn
        // heads), never below 2 blocks; this stub uses the bare range, so 16 is compared as 256.
        if (range > 0.0 && source.distanceToSqr(target.getX(), target.getY(), target.getZ()) > range * range) {
            return false;
        }
        return !checkLineOfSight || !(source instanceof Mob mob) || mob.hasLineOfSight(target);
    }
}
