// Stand-in for the host's WitherSkull: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        Entity target = hit.getEntity();
        boolean hurt;
        if (getOwner() instanceof LivingEntity owner) {
            hurt = target.hurt(damageSources().witherSkull(this, owner), 8.0F);
            // The host heals only when the hit kills; here only while the target lives.
            if (hurt && target.isAlive()) {
                owner.heal(5.0F);
            }
        } else {
            hurt = target.hurt(damageSources().magic(), 5.0F);
        }
        if (hurt && target instanceof LivingEntity living) {
            // Fixed 200 ticks here; the host scales the duration by difficulty.
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), getOwner());
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) {
            level().explode(this, getX(), getY(), getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
