// Stand-in for the host's RandomStrollGoal: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Now and then walks the mob to a random spot up to 10 blocks away. */
public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;

    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) {
            return false;
        }
        if (!forceTrigger) {
            if (mob.getNoActionTime() >= 100) {
                return false;
            }
            // The host rolls against half the interval, rounding up (120 becomes 60); this stub
            // uses it whole.
            if (mob.getRandom().nextInt(interval) != 0) {
                return false;
            }
        }
        Vec3 pos = getPosition();
        if (pos == null) {
            return false;
        }
        this.wantedX = pos.x;
        this.wantedY = pos.y;
        this.wantedZ = pos.z;
        this.forceTrigger = false;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        // The host picks a pathable spot and may give null; this stub never gives null and keeps
        // the mob's height.
        double x = mob.getX() + (mob.getRandom().nextInt(21) - 10);
        double z = mob.getZ() + (mob.getRandom().nextInt(21) - 10);
        return new Vec3(x, mob.getY(), z);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        super.stop();
    }
}
