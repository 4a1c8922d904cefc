// Stand-in for the host's Snowball: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, LivingEntity shooter) {
        super(EntityType.SNOWBALL, shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SNOWBALL;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        Entity target = hit.getEntity();
        // Snowballs only hurt blazes.
        int damage = target.getType() == EntityType.BLAZE ? 3 : 0;
        target.hurt(damageSources().thrown(this, getOwner()), (float) damage);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // The host also broadcasts an entity event before discarding so clients show break
        // particles; this stub skips it.
        if (!level().isClientSide()) {
            discard();
        }
    }
}
