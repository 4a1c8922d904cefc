// Stand-in for the host's FishingHook: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * A fishing bobber: cast from the player's rod, it bobs in water, waits (timeUntilLured), a fish
 * comes (timeUntilHooked) and bites (nibble); reeling in during the bite posts ItemFishedEvent.
 */
public class FishingHook extends Projectile {
    private boolean biting;
    private int outOfWaterTime;
    private int life;
    private int nibble;
    private int timeUntilLured;
    private int timeUntilHooked;
    @Nullable
    private Entity hookedIn;
    private FishHookState currentState = FishHookState.FLYING;
    private final int lureSpeed;

    /**
     * The luck argument is dropped here, whereas the game's hook keeps it for its loot roll.
     */
    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.noCulling = true;
        this.lureSpeed = Math.max(0, lureSpeed);
    }

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        this(type, level, 0, 0);
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityType.FISHING_BOBBER, level, luck, lureSpeed);
        setOwner(player);
        float xRot = player.getXRot();
        float yRot = player.getYRot();
        double cosY = Math.cos(-Math.toRadians(yRot) - Math.PI);
        double sinY = Math.sin(-Math.toRadians(yRot) - Math.PI);
        double cosX = -Math.cos(-Math.toRadians(xRot));
        double sinX = Math.sin(-Math.toRadians(xRot));
        moveTo(player.getX() - sinY * 0.3, player.getEyeY(), player.getZ() - cosY * 0.3, yRot, xRot);
        Vec3 direction = new Vec3(-sinY, Math.max(-5.0, Math.min(5.0, -(sinX / cosX))), -cosY);
        double length = direction.length();
        double spread = 0.0103365;
        direction = direction.multiply(0.6 / length + 0.5 + (random.nextDouble() - random.nextDouble()) * spread,
                0.6 / length + 0.5 + (random.nextDouble() - random.nextDouble()) * spread,
                0.6 / length + 0.5 + (random.nextDouble() - random.nextDouble()) * spread);
        setDeltaMovement(direction);
        updateRotation();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        updateOwnerInfo(this);
    }

    private void updateOwnerInfo(@Nullable FishingHook hook) {
        Player player = getPlayerOwner();
        if (player != null) {
            player.fishing = hook;
        }
    }

    @Nullable
    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    @Override
    public void tick() {
        super.tick();
        Player player = getPlayerOwner();
        if (player == null) {
            discard();
            return;
        }
        if (!level().isClientSide() && shouldStopFishing(player)) {
            return;
        }
        if (onGround()) {
            if (++life >= 1200) {
                discard();
                return;
            }
        } else {
            life = 0;
        }
        BlockPos pos = blockPosition();
        boolean inWater = level().getFluidState(pos).is(FluidTags.WATER);
        // The game reads the height of the actual water state, which is lower for flowing water;
        // this stub uses the source-block height of 8/9 everywhere.
        double fluidHeight = inWater ? 8.0 / 9.0 : 0.0;
        if (currentState == FishHookState.FLYING) {
            if (hookedIn != null) {
                setDeltaMovement(Vec3.ZERO);
                currentState = FishHookState.HOOKED_IN_ENTITY;
                return;
            }
            if (inWater) {
                setDeltaMovement(getDeltaMovement().multiply(0.3, 0.2, 0.3));
                currentState = FishHookState.BOBBING;
                return;
            }
            hitIfAllowed(ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity));
        } else {
            if (currentState == FishHookState.HOOKED_IN_ENTITY) {
                if (hookedIn != null) {
                    if (!hookedIn.isRemoved() && hookedIn.level() == level()) {
                        setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ());
                    } else {
                        hookedIn = null;
                        currentState = FishHookState.FLYING;
                    }
                }
                return;
            }
            if (currentState == FishHookState.BOBBING) {
                Vec3 motion = getDeltaMovement();
                double offset = getY() + motion.y - pos.getY() - fluidHeight;
                if (Math.abs(offset) < 0.01) {
                    offset += Math.signum(offset) * 0.1;
                }
                setDeltaMovement(motion.x * 0.9, motion.y - offset * random.nextFloat() * 0.2, motion.z * 0.9);
                if (inWater) {
                    outOfWaterTime = Math.max(0, outOfWaterTime - 1);
                    if (biting) {
                        setDeltaMovement(getDeltaMovement().add(0.0, -0.1 * random.nextFloat() * random.nextFloat(), 0.0));
                    }
                    if (!level().isClientSide()) {
                        catchingFish();
                    }
                } else {
                    outOfWaterTime = Math.min(10, outOfWaterTime + 1);
                }
            }
        }
        if (!inWater) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        updateRotation();
        if (currentState == FishHookState.FLYING && (onGround() || horizontalCollision)) {
            setDeltaMovement(Vec3.ZERO);
        }
        setDeltaMovement(getDeltaMovement().scale(0.92));
    }

    private boolean shouldStopFishing(Player player) {
        boolean holdsRod = player.getMainHandItem().getItem() instanceof FishingRodItem
                || player.getOffhandItem().getItem() instanceof FishingRodItem;
        if (!player.isRemoved() && player.isAlive() && holdsRod && distanceToSqr(player) <= 1024.0) {
            return false;
        }
        discard();
        return true;
    }

    /**
     * The game speeds the countdown in rain, slows it when the sky is blocked and sends bubble and
     * splash particles as the fish nears; this stub just counts each stage down by one per tick.
     */
    private void catchingFish() {
        if (nibble > 0) {
            nibble--;
            if (nibble <= 0) {
                timeUntilLured = 0;
                timeUntilHooked = 0;
                biting = false;
            }
        } else if (timeUntilHooked > 0) {
            timeUntilHooked--;
            if (timeUntilHooked <= 0) {
                nibble = 20 + random.nextInt(21);
                biting = true;
            }
        } else if (timeUntilLured > 0) {
            timeUntilLured--;
            if (timeUntilLured <= 0) {
                timeUntilHooked = 20 + random.nextInt(61);
            }
        } else {
            timeUntilLured = 100 + random.nextInt(501) - lureSpeed;
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) || target.isAlive() && target instanceof ItemEntity;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!level().isClientSide()) {
            hookedIn = hit.getEntity();
        }
    }

    /** Reels in: pulls a hooked entity, or lands the catch if a fish is biting. Returns the rod damage. */
    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null || shouldStopFishing(player)) {
            return 0;
        }
        int damage = 0;
        ItemFishedEvent event = null;
        if (hookedIn != null) {
            pullEntity(hookedIn);
            damage = hookedIn instanceof ItemEntity ? 3 : 5;
        } else if (nibble > 0) {
            List<ItemStack> loot = new ArrayList<>();
            loot.add(rollFish());
            event = NeoForge.EVENT_BUS.post(new ItemFishedEvent(loot, onGround() ? 2 : 1, this));
            if (event.isCanceled()) {
                discard();
                return event.getRodDamage();
            }
            for (ItemStack stack : loot) {
                ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
                double dx = player.getX() - getX();
                double dy = player.getY() - getY();
                double dz = player.getZ() - getZ();
                item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                level().addFreshEntity(item);
                // The game spawns an experience orb of 1 to 6 points near the player; this stub
                // adds the points straight to the player.
                player.giveExperiencePoints(1 + random.nextInt(6));
            }
            damage = 1;
        }
        if (onGround()) {
            damage = 2;
        }
        discard();
        return event == null ? damage : event.getRodDamage();
    }

    /** The stand-in has no loot tables: a catch is one of the vanilla fish, by their weights. */
    private ItemStack rollFish() {
        int roll = random.nextInt(100);
        if (roll < 60) {
            return new ItemStack(Items.COD);
        }
        if (roll < 85) {
            return new ItemStack(Items.SALMON);
        }
        if (roll < 87) {
            return new ItemStack(Items.TROPICAL_FISH);
        }
        return new ItemStack(Items.PUFFERFISH);
    }

    protected void pullEntity(Entity entity) {
        Entity owner = getOwner();
        if (owner != null) {
            Vec3 pull = new Vec3(owner.getX() - getX(), owner.getY() - getY(), owner.getZ() - getZ()).scale(0.1);
            entity.setDeltaMovement(entity.getDeltaMovement().add(pull));
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        updateOwnerInfo(null);
        super.remove(reason);
    }

    private enum FishHookState {
        FLYING,
        HOOKED_IN_ENTITY,
        BOBBING
    }
}
