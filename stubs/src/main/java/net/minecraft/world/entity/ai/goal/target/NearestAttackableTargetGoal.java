// Stand-in for the host's NearestAttackableTargetGoal: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

/** Targets the nearest entity of a class that passes the conditions (and the predicate). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().selector(selector);
        if (!mustSee) {
            targetConditions.ignoreLineOfSight();
        }
    }

    @Override
    public boolean canUse() {
        // The host halves the interval when the goal is built (10 becomes 5); this stub keeps it
        // whole.
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) {
        return mob.getBoundingBox().inflate(distance, 4.0, distance);
    }

    protected void findTarget() {
        double range = getFollowDistance();
        TargetingConditions conditions = targetConditions.copy().range(range);
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(range), e -> true)) {
            if (!conditions.test(mob, candidate)) {
                continue;
            }
            // The host ranks candidates by their full distance to the mob's eyes; this distance
            // ignores the candidate's height.
            double d = mob.distanceToSqr(candidate.getX(), mob.getEyeY(), candidate.getZ());
            if (d < best) {
                best = d;
                nearest = candidate;
            }
        }
        this.target = nearest;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
