// Stand-in for the host's Entity: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

/**
 * Anything in a level: position, motion, rotation, box from the type's size, flags, tags,
 * persistent data, riding, removal, and a plain mover that stops at solid blocks.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid;
    protected String stringUUID;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;

    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean noCulling;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    protected boolean firstTick = true;

    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private Pose pose = Pose.STANDING;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    @Nullable
    private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // The two random longs are used as they come, so the UUID's version and variant bits are
        // not set; Minecraft makes entity UUIDs as version 4 random UUIDs.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.stringUUID = uuid.toString();
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.airSupply = getMaxAirSupply();
        setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- identity ----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    // ---- position and size ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 pos = getPosition(partialTick);
        return new Vec3(pos.x, pos.y + eyeHeight, pos.z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions fresh = getDimensions(getPose());
        this.dimensions = fresh;
        this.eyeHeight = fresh.eyeHeight();
        this.bb = fresh.makeBoundingBox(position);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        this.bb = dimensions.makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /**
     * Only the position and its block are stored; Minecraft's setPosRaw also reports a changed
     * position to the entity's level callback, and this stub does not.
     */
    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        // A player the server puts somewhere stands as its client finds its footing there.
        if (this instanceof Player && !level.isClientSide()) {
            // Minecraft's moveTo does not touch onGround; this stub sets it for a server-side
            // player by testing a box 0.001 lower.
            this.onGround = !level.noCollision(this, getBoundingBox().move(0.0, -1.0E-3, 0.0));
        }
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    // Moves the entity, into another level when it is not this one. The mod passes no relative parts.
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (destination == level) {
            moveTo(x, y, z, yRot, xRot);
            return true;
        }
        return changeDimension(new DimensionTransition(destination, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING)) != null;
    }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity entity) {
        return distanceToSqr(entity.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity entity) {
        return (float) Math.sqrt(distanceToSqr(entity));
    }

    // ---- motion and rotation ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(getDeltaMovement().add(motion));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        this.hasImpulse = true;
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) {
            return;
        }
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max;
            dz /= max;
            double scale = Math.min(1.0, 1.0 / max) * 0.05;
            if (!isVehicle() && isPushable()) {
                push(-dx * scale, 0.0, -dz * scale);
            }
            if (!other.isVehicle() && other.isPushable()) {
                other.push(dx * scale, 0.0, dz * scale);
            }
        }
    }

    /** True when both ride (or are) the same bottom-most vehicle. */
    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    /** The bottom-most vehicle under this entity, or the entity itself when it rides nothing. */
    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            // Minecraft's setXRot stores any finite pitch as given, but this stub takes it modulo
            // 360 and clamps it to -90..90: 100 becomes 90, and 350 (350 % 360 = 350) also becomes
            // 90, not -10.
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Minecraft passes both angles through wrapDegrees here, but this stub does not: a target
        // at dx = -1, dz = -1 gives -135 - 90 = -225 rather than 135.
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    protected float maxUpStep() {
        return 0.0F;
    }

    /** Moves by the given amount, stopping at solid blocks (axis by axis, Y first). */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            this.horizontalCollision = false;
            this.verticalCollision = false;
            this.verticalCollisionBelow = false;
            return;
        }
        // Each axis's reach comes from bisecting with level.noCollision, not from Minecraft's
        // shape clipping. Entity collisions, the world border, block speed factors and step-on
        // effects are not applied.
        AABB box = getBoundingBox();
        double dy = collideAxis(box, 1, movement.y);
        box = box.move(0.0, dy, 0.0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx;
        double dz;
        if (xFirst) {
            dx = collideAxis(box, 0, movement.x);
            box = box.move(dx, 0.0, 0.0);
            dz = collideAxis(box, 2, movement.z);
            box = box.move(0.0, 0.0, dz);
        } else {
            dz = collideAxis(box, 2, movement.z);
            box = box.move(0.0, 0.0, dz);
            dx = collideAxis(box, 0, movement.x);
            box = box.move(dx, 0.0, 0.0);
        }
        boolean blockedX = dx != movement.x;
        boolean blockedZ = dz != movement.z;
        boolean wasOnGround = onGround || (dy != movement.y && movement.y < 0.0);
        float step = maxUpStep();
        if (step > 0.0F && wasOnGround && (blockedX || blockedZ)) {
            // Try stepping up onto the obstacle.
            AABB start = getBoundingBox();
            double up = collideAxis(start, 1, step);
            AABB raised = start.move(0.0, up, 0.0);
            double sx = collideAxis(raised, 0, movement.x);
            raised = raised.move(sx, 0.0, 0.0);
            double sz = collideAxis(raised, 2, movement.z);
            raised = raised.move(0.0, 0.0, sz);
            double down = collideAxis(raised, 1, -up + Math.min(0.0, movement.y));
            raised = raised.move(0.0, down, 0.0);
            if (sx * sx + sz * sz > dx * dx + dz * dz + 1.0E-7) {
                dx = sx;
                dz = sz;
                dy = up + down;
                box = raised;
                blockedX = dx != movement.x;
                blockedZ = dz != movement.z;
            }
        }
        setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        this.horizontalCollision = blockedX || blockedZ;
        this.verticalCollision = dy != movement.y;
        this.verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        // A move with no vertical part (its motion held at rest) leaves an entity on the floor it stood on.
        this.onGround = verticalCollisionBelow || movement.y == 0.0 && onGround && !level.noCollision(this, box.move(0.0, -1.0E-3, 0.0));
        doCheckFallDamage(dx, dy, dz, onGround);
        if (!isRemoved()) {
            Vec3 motion = getDeltaMovement();
            if (blockedX || blockedZ) {
                motion = new Vec3(blockedX ? 0.0 : motion.x, motion.y, blockedZ ? 0.0 : motion.z);
            }
            if (verticalCollision) {
                motion = new Vec3(motion.x, 0.0, motion.z);
            }
            setDeltaMovement(motion);
        }
    }

    /** The part of a move along one axis (0 x, 1 y, 2 z) that keeps the box out of blocks. */
    private double collideAxis(AABB box, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        if (level.noCollision(this, shift(box, axis, distance))) {
            return distance;
        }
        double low = 0.0;
        double high = distance;
        if (!level.noCollision(this, shift(box, axis, 0.0))) {
            // Already inside a block: allow leaving it, not going deeper.
            return distance > 0.0 && axis == 1 ? distance : 0.0;
        }
        for (int i = 0; i < 24; i++) {
            double mid = (low + high) / 2.0;
            if (level.noCollision(this, shift(box, axis, mid))) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return Math.abs(low) < 1.0E-4 ? 0.0 : low;
    }

    private static AABB shift(AABB box, int axis, double d) {
        return switch (axis) {
            case 0 -> box.move(d, 0.0, 0.0);
            case 1 -> box.move(0.0, d, 0.0);
            default -> box.move(0.0, 0.0, d);
        };
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // state and pos are ignored, and damage goes straight to causeFallDamage with multiplier
        // 1. Minecraft calls the landed block's fallOn instead, so hay, slime and beds change
        // nothing here.
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
        } else if (y < 0.0) {
            this.fallDistance -= (float) y;
        }
    }

    /** A move its client made (a player's): the fall it adds up or ends, with the client's on-ground flag. */
    public void doCheckFallDamage(double movementX, double movementY, double movementZ, boolean onGround) {
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        checkFallDamage(movementY, onGround, level.getBlockState(below), below);
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        for (Entity passenger : getPassengers()) {
            passenger.causeFallDamage(fallDistance, multiplier, source);
        }
        return false;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                stopRiding();
            } else {
                setDeltaMovement(Vec3.ZERO);
                vehicle.positionRider(this);
            }
        }
        updateInWaterState();
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(remainingFireTicks - 4);
            } else {
                // Burning hurts every 20 ticks even in lava; Minecraft skips this damage while
                // isInLava is true.
                if (remainingFireTicks % 20 == 0) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                setRemainingFireTicks(remainingFireTicks - 1);
            }
            if (wasTouchingWater) {
                clearFire();
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
        this.firstTick = false;
    }

    protected void onBelowWorld() {
        discard();
    }

    protected void updateInWaterState() {
        this.wasTouchingWater = level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(FluidTags.LAVA);
    }

    // ---- fire, frost, air ----

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = Math.max(0, ticks);
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- flags ----

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable() && !isSpectator();
    }

    public boolean ignoreExplosion(Explosion explosion) {
        return false;
    }

    public boolean shouldShowName() {
        return isCustomNameVisible() && hasCustomName();
    }

    // ---- names and teams ----

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity entity) {
        return isAlliedTo(entity.getTeam());
    }

    public boolean isAlliedTo(@Nullable Team team) {
        return getTeam() != null && getTeam().isAlliedTo(team);
    }

    // ---- tags and data ----

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- damage ----

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved()
                || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !isCreativePlayer(source.getEntity())
                || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
    }

    private static boolean isCreativePlayer(@Nullable Entity entity) {
        return entity instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild;
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    /** Struck by lightning: set alight and hurt. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        setRemainingFireTicks(remainingFireTicks + 1);
        if (remainingFireTicks == 0) {
            igniteForSeconds(8.0F);
        }
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // ---- removal ----

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /**
     * Unlike Minecraft, which passes the reason to the entity's level callback here, this stub
     * tells no level of the removal.
     */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            this.removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            stopRiding();
        }
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
    }

    /** Clears a removal, for an entity that is put back into a level. */
    public void revive() {
        this.removalReason = null;
    }

    // ---- riding ----

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /**
     * force is never read, and neither canRide nor the vehicle's canAddPassenger is asked, so any
     * entity takes any number of riders; Minecraft checks both unless force is true.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity e = vehicle.vehicle; e != null; e = e.vehicle) {
            if (e == this) {
                return false;
            }
        }
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (!old.isRemoved() && NeoForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false)).isCanceled()) {
                return;
            }
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(getX(), getY() + getBbHeight(), getZ());
    }

    protected void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            Vec3 pos = getPassengerRidingPosition(passenger);
            passenger.setPos(pos.x, pos.y, pos.z);
        }
    }

    // ---- item drops ----

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    /** Starts (or, with null, ends) collecting this entity's drops instead of spawning them; returns the old list. */
    @Nullable
    public java.util.Collection<ItemEntity> captureDrops(@Nullable java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> old = capturedDrops;
        capturedDrops = drops;
        return old;
    }

    // ---- sounds ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) {
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    // ---- dimensions ----

    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        // This same object is moved and returned without being taken out of its old level.
        // Minecraft makes a copy in the destination, removes this one with CHANGED_DIMENSION and
        // returns the copy, or null on failure, so teleportTo here always reports success.
        ServerLevel destination = transition.newLevel();
        Vec3 pos = transition.pos();
        if (destination != level) {
            stopRiding();
            ejectPassengers();
            setLevel(destination);
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            destination.addFreshEntity(this);
        } else {
            moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
        }
        return this;
    }

    // ---- tracking ----

    /** A player starts seeing this entity (the level calls it when the entity comes into the player's view). */
    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // ---- commands ----

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getServer(), this);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    // ---- save and load ----

    @Nullable
    protected final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        if (isRemoved() || id == null || isPassenger()) {
            return false;
        }
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(getX(), getY(), getZ()));
        Vec3 motion = getDeltaMovement();
        tag.put("Motion", newDoubleList(motion.x, motion.y, motion.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        // Fire and Air are written as ints here, where Minecraft writes both as shorts.
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", getAirSupply());
        tag.putBoolean("OnGround", onGround());
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", getUUID());
        // The name is saved as its plain string and load reads it back as a literal, so styling
        // and translation keys are lost; Minecraft stores it as JSON text.
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (glowingTag) {
            tag.putBoolean("Glowing", true);
        }
        if (ticksFrozen > 0) {
            tag.putInt("TicksFrozen", ticksFrozen);
        }
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String t : tags) {
                tagList.add(StringTag.valueOf(t));
            }
            tag.put("Tags", tagList);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // No checks are made: a non-finite position is accepted where Minecraft throws, and motion
        // parts larger than 10 are kept where Minecraft sets them to zero.
        if (tag.contains("Pos", Tag.TAG_LIST)) {
            ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (tag.contains("Motion", Tag.TAG_LIST)) {
            ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (tag.contains("Rotation", Tag.TAG_LIST)) {
            ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
            setYHeadRot(getYRot());
            setYBodyRot(getYRot());
        }
        setOldPosAndRot();
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) {
            setAirSupply(tag.getInt("Air"));
        }
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            setUUID(tag.getUUID("UUID"));
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            this.customName = Component.literal(tag.getString("CustomName"));
        }
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.silent = tag.getBoolean("Silent");
        setNoGravity(tag.getBoolean("NoGravity"));
        this.glowingTag = tag.getBoolean("Glowing");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(tagList.size(), 1024); i++) {
                tags.add(tagList.getString(i));
            }
        }
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected static ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.valueOf(v));
        }
        return list;
    }

    // ---- client mirror ----

    /** Copies this entity's state from another copy of it (the client mirror), without events. */
    protected void copyEntityState(Entity source) {
        this.id = source.id;
        setUUID(source.uuid);
        this.position = source.position;
        this.blockPosition = source.blockPosition;
        this.bb = source.bb;
        this.dimensions = source.dimensions;
        this.eyeHeight = source.eyeHeight;
        this.xo = source.xo;
        this.yo = source.yo;
        this.zo = source.zo;
        this.yRot = source.yRot;
        this.xRot = source.xRot;
        this.yRotO = source.yRotO;
        this.xRotO = source.xRotO;
        this.deltaMovement = source.deltaMovement;
        this.onGround = source.onGround;
        this.tickCount = source.tickCount;
        this.fallDistance = source.fallDistance;
        this.shiftKeyDown = source.shiftKeyDown;
        this.sprinting = source.sprinting;
        this.swimming = source.swimming;
        this.invisible = source.invisible;
        this.invulnerable = source.invulnerable;
        this.glowingTag = source.glowingTag;
        this.noGravity = source.noGravity;
        this.pose = source.pose;
        this.remainingFireTicks = source.remainingFireTicks;
        this.ticksFrozen = source.ticksFrozen;
        this.airSupply = source.airSupply;
        this.customName = source.customName;
        this.tags.clear();
        this.tags.addAll(source.tags);
        this.persistentData = source.persistentData == null ? null : source.persistentData.copy();
        this.vehicle = source.vehicle;
        this.removalReason = source.removalReason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX())
                + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    /**
     * Only four reasons exist here, with no UNLOADED_TO_CHUNK and no shouldSave flag as in
     * Minecraft's enum; save refuses every removed entity, where Minecraft still saves one
     * unloaded to its chunk.
     */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
