// Stand-in for the host's AbstractArrow: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow-like shot: flies with gravity, hurts by speed times base damage, sticks in blocks. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean critArrow;
    protected boolean inGround;
    private int life;
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    protected abstract ItemStack getDefaultPickupItem();

    // Who may pick the arrow up from the ground; nobody picks arrows up here.
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        hitIfAllowed(hit);
        if (isRemoved() || inGround) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        updateRotation();
        setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
        applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        Entity target = hit.getEntity();
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(Integer.MAX_VALUE, speed * baseDamage)));
        if (critArrow) {
            damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        }
        Entity owner = getOwner();
        if (owner instanceof LivingEntity living) {
            living.setLastHurtMob(target);
        }
        if (isOnFire()) {
            target.igniteForSeconds(5.0F);
        }
        if (target.hurt(damageSources().arrow(this, owner), (float) damage)) {
            if (target instanceof LivingEntity living) {
                doPostHurtEffects(living);
            }
            discard();
        } else {
            // Bounces off what it could not hurt.
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        Vec3 location = hit.getLocation();
        Vec3 motion = getDeltaMovement();
        Vec3 back = motion.length() > 1.0E-7 ? motion.scale(0.05 / motion.length()) : Vec3.ZERO;
        setPos(location.x - back.x, location.y - back.y, location.z - back.z);
        setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game's arrow also saves pickup, pierce level, sound and item; this stub writes only
        // these four keys, so after a reload pickup falls back to DISALLOWED.
        tag.putInt("life", life);
        tag.putBoolean("inGround", inGround);
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getInt("life");
        this.inGround = tag.getBoolean("inGround");
        this.critArrow = tag.getBoolean("crit");
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
    }
}
