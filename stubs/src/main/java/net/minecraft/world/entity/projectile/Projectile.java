// Stand-in for the host's Projectile: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/** Something shot or thrown: an owner, a launch, and hits (ProjectileImpactEvent may cancel one). */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    @Override
    public void tick() {
        // The host also emits a projectile-shoot game event on this first tick; this stub only
        // sets the flag.
        if (!hasBeenShot) {
            this.hasBeenShot = true;
        }
        if (!leftOwner) {
            this.leftOwner = checkLeftOwner();
        }
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        if (owner == null) {
            return true;
        }
        // The host compares root vehicles, so anything in the owner's vehicle stack counts; here
        // only the owner and entities riding it directly count.
        return level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0),
                e -> !e.isSpectator() && e.isPickable()).stream().noneMatch(e -> e == owner || e.getVehicle() == owner);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z);
        double length = direction.length();
        if (length > 1.0E-7) {
            direction = direction.scale(1.0 / length);
        }
        Vec3 motion = direction.add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) {
            return false;
        }
        Entity owner = getOwner();
        // The host refuses the owner and anything sharing its root vehicle; here only the owner
        // and its own mount are refused.
        return owner == null || leftOwner || owner != target && owner.getVehicle() != target;
    }

    /** Hands the hit to onHit unless a ProjectileImpactEvent listener cancels it. */
    protected void hitIfAllowed(HitResult hit) {
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
        }
    }

    /** Acts on what lies on this tick's path and, unless that removed it, moves along the path facing its way. */
    protected boolean hitThenMove() {
        hitIfAllowed(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        if (isRemoved()) {
            return false;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        updateRotation();
        return true;
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hit);
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hit);
        }
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    /**
     * Empty here; the host lets the struck block react to the projectile.
     */
    protected void onHitBlock(BlockHitResult hit) {
    }

    protected void updateRotation() {
        Vec3 motion = getDeltaMovement();
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        if (leftOwner) {
            tag.putBoolean("LeftOwner", true);
        }
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.getBoolean("LeftOwner");
        this.hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
