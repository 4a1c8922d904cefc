// Stand-in for the host's LargeFireball: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends Fireball {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        hit.getEntity().hurt(damageSources().fireball(this, getOwner()), 6.0F);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) {
            // Fire is always on here; the host takes it from the mobGriefing game rule.
            level().explode(this, getX(), getY(), getZ(), (float) explosionPower, true, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
