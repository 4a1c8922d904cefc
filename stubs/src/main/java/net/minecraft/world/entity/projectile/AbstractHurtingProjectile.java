// Stand-in for the host's AbstractHurtingProjectile: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A powered shot (fireball, skull): no gravity, speeds up along its heading, acts on what it hits. */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!hitThenMove()) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        double length = motion.length();
        Vec3 push = length < 1.0E-7 ? Vec3.ZERO : motion.scale(accelerationPower / length);
        setDeltaMovement(motion.add(push).scale(isInWater() ? 0.8 : 0.95));
    }
}
