// Stand-in for the host's ItemEntity: written from this mod's calls, not the real host.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/** A stack lying in the world: falls, slides, can be picked up by a touching player, expires. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setPickUpDelay(int delay) {
        this.pickupDelay = delay;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        if (isInWater()) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        } else {
            applyGravity();
        }
        if (!onGround() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || (tickCount + getId()) % 4 == 0) {
            move(MoverType.SELF, getDeltaMovement());
            // Ground friction is fixed at 0.6 here, while the real entity takes it from the block
            // below, so items slide further on ice there.
            float friction = onGround() ? 0.6F * 0.98F : 0.98F;
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.multiply(friction, 0.98, friction));
            if (onGround() && getDeltaMovement().y < 0.0) {
                setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
            }
        }
        if (age != -32768) {
            age++;
        }
        // Expiry here is a fixed 6000 ticks with no event; under NeoForge the real entity uses its
        // own lifespan and posts ItemExpireEvent, which can extend it.
        if (!level().isClientSide() && age >= LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the real entity, the stack is never checked here, so any item, even a nether star
        // caught in an explosion, can be destroyed.
        if (isInvulnerableTo(source) || level().isClientSide()) {
            return false;
        }
        markHurt();
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** A player touching it takes as much of the stack as fits (ItemEntityPickupEvent.Pre may decide). */
    public void playerTouch(Player player) {
        // The client's view shares the server's entities here: only the server's player picks the item up, not its client copy.
        if (player.level().isClientSide()) {
            return;
        }
        ItemStack stack = getItem();
        int count = stack.getCount();
        ItemEntityPickupEvent.Pre event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        TriState canPickup = event.canPickup();
        if (canPickup == TriState.FALSE) {
            return;
        }
        boolean allowed = canPickup == TriState.TRUE
                || pickupDelay == 0 && (target == null || target.equals(player.getUUID()));
        // A successful pickup here plays no pickup animation, awards no stat and posts no
        // ItemEntityPickupEvent.Post, all of which the real entity does.
        if (allowed && player.getInventory().add(stack)) {
            if (stack.isEmpty()) {
                discard();
                stack.setCount(count);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Health", health);
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        if (target != null) {
            tag.putUUID("Owner", target);
        }
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.health = tag.getInt("Health");
        this.age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) {
            this.pickupDelay = tag.getInt("PickupDelay");
        }
        if (tag.hasUUID("Owner")) {
            this.target = tag.getUUID("Owner");
        }
        if (tag.hasUUID("Thrower")) {
            this.thrower = tag.getUUID("Thrower");
        }
        if (tag.contains("Item")) {
            setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        }
    }
}
