/*
 * A purely visual, inert companion that rides a MobMephistoEntity and is placed behind and above
 * it every tick. attachTo stores the owner's UUID under OWNER_TAG, mounts the wing and snaps it
 * into position. tick re-applies the inert flags, resolves the owner from the vehicle or the
 * stored UUID, re-mounts on the server and follows, or discards the wing on the server once the
 * owner is gone or dead. Saving and loading copy the owner UUID between the save tag and
 * persistent data.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class MephistoWingEntity extends Monster {

    /**
     * The key is used both in persistent data and in the saved entity tag.
     */
    public static final String OWNER_TAG = "MephistoWingOwner";
    public static final String VISUAL_TAG = "MephistoWingVisualOnly";

    /**
     * Offsets are in blocks relative to the owner's position and body yaw. A SIDE_OFFSET of 0
     * makes the side terms vanish.
     */
    private static final double BACK_OFFSET = 0.38D;
    private static final double UP_OFFSET = 1.12D;
    private static final double SIDE_OFFSET = 0.0D;
    /**
     * This is the half-width, giving a cube 0.01 blocks across.
     */
    private static final double TINY_BOX = 0.005D;

    public MephistoWingEntity(EntityType<MephistoWingEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;

        // The same set of flags is re-applied in attachTo, tick and readAdditionalSaveData.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setCustomNameVisible(false);

        this.noPhysics = true;
        this.noCulling = true;

        this.addTag(VISUAL_TAG);
    }

    public void attachTo(MobMephistoEntity owner) {
        // With a null owner nothing is stored, so a later tick discards the wing unless it already
        // rides a MobMephistoEntity.
        if (owner == null) return;

        this.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
        this.addTag(VISUAL_TAG);

        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setCustomNameVisible(false);

        this.noPhysics = true;
        this.noCulling = true;

        if (this.getVehicle() != owner) {
            // The true argument forces the mount.
            this.startRiding(owner, true);
        }

        followOwner(owner);
    }

    @Override
    public void tick() {
        super.tick();

        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setCustomNameVisible(false);

        this.noPhysics = true;
        this.noCulling = true;

        // Velocity and fall distance are cleared each tick, so the wing never drifts or builds up
        // a fall.
        this.setDeltaMovement(Vec3.ZERO);
        this.fallDistance = 0.0F;

        Entity owner = getResolvedOwner();

        // The client never discards; removal happens only on the server.
        if (owner instanceof MobMephistoEntity mephisto && mephisto.isAlive()) {
            if (!this.level().isClientSide() && this.getVehicle() != mephisto) {
                this.startRiding(mephisto, true);
            }

            followOwner(mephisto);
        } else {
            // A dead owner, an unresolved UUID or an owner that is not a MobMephistoEntity all
            // lead here.
            if (!this.level().isClientSide()) {
                this.discard();
            }
        }
    }

    private Entity getResolvedOwner() {
        // The vehicle check also works on the client. The UUID lookup runs only on the server,
        // where it finds the owner before re-mounting, for example after loading.
        Entity vehicle = this.getVehicle();
        if (vehicle instanceof MobMephistoEntity) return vehicle;

        if (this.getPersistentData().hasUUID(OWNER_TAG) && this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntity(this.getPersistentData().getUUID(OWNER_TAG));
        }

        return null;
    }

    // Places the wing behind and above the owner, facing the owner's body direction
    private void followOwner(MobMephistoEntity owner) {
        float yaw = owner.yBodyRot;

        double rad = Math.toRadians(yaw);
        double backX = Math.sin(rad) * BACK_OFFSET;
        // With yaw 0 this gives backX 0 and backZ -0.38, placing the wing 0.38 blocks toward -Z.
        // With yaw 90 it gives backX 0.38 and backZ about 0.
        double backZ = -Math.cos(rad) * BACK_OFFSET;

        double sideX = Math.cos(rad) * SIDE_OFFSET;
        double sideZ = Math.sin(rad) * SIDE_OFFSET;

        double x = owner.getX() + backX + sideX;
        double y = owner.getY() + UP_OFFSET;
        double z = owner.getZ() + backZ + sideZ;

        this.setPos(x, y, z);
        this.setYRot(yaw);
        this.setYHeadRot(yaw);
        this.yBodyRot = yaw;
        this.setXRot(0.0F);

        // Old position and rotation are set equal to the new ones, so clients do not interpolate
        // from the previous spot.
        this.setOldPosAndRot();
        // This must come after setPos, which rebuilds the box from the entity's dimensions.
        this.setTinyBoundingBox();
    }

    private void setTinyBoundingBox() {
        this.setBoundingBox(new AABB(
                this.getX() - TINY_BOX,
                this.getY() - TINY_BOX,
                this.getZ() - TINY_BOX,
                this.getX() + TINY_BOX,
                this.getY() + TINY_BOX,
                this.getZ() + TINY_BOX
        ));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean isAffectedByPotions() {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource ds) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // The owner UUID is copied into the save tag here and written back into persistent data by
        // readAdditionalSaveData.
        if (this.getPersistentData().hasUUID(OWNER_TAG)) {
            tag.putUUID(OWNER_TAG, this.getPersistentData().getUUID(OWNER_TAG));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        if (tag.hasUUID(OWNER_TAG)) {
            this.getPersistentData().putUUID(OWNER_TAG, tag.getUUID(OWNER_TAG));
        }

        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
        this.setCustomNameVisible(false);

        this.noPhysics = true;
        this.noCulling = true;

        this.addTag(VISUAL_TAG);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health is 1, but hurt always returns false, so it never takes damage.
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.FOLLOW_RANGE, 0.0D)
                .add(Attributes.STEP_HEIGHT, 0.0D);
    }
}
