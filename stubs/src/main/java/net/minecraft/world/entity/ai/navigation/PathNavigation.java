// Stand-in for the host's PathNavigation: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Leads a mob to a point in a straight line (no path finding): each tick it hands the point to
 * the move control until the mob is there or stops making progress.
 */
public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 target;
    protected double speedModifier;
    private int ticks;
    private int lastProgressTick;
    private Vec3 lastProgressPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        this.lastProgressTick = ticks;
        this.lastProgressPos = mob.position();
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        this.target = null;
    }

    public void tick() {
        ticks++;
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        if (dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < 1.0) {
            stop();
            return;
        }
        if (ticks - lastProgressTick >= 100) {
            if (mob.position().distanceToSqr(lastProgressPos) < 2.25) {
                // No headway for 100 ticks: give up, as the host does with a stuck path.
                stop();
                return;
            }
            this.lastProgressTick = ticks;
            this.lastProgressPos = mob.position();
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
