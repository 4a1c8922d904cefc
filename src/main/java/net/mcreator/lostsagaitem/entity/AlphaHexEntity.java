/*
 * Implements a motionless, untouchable marker entity that pins one living target in place for a
 * limited time. Each server tick it counts down HexLife in its persistent data and looks up the
 * HexTarget UUID. It then switches off that target's AI (for mobs) and gravity, zeroes its motion,
 * moves itself onto the target and publishes the target's clamped size through synced data. When
 * the countdown ends or the target is gone it discards itself, and the remove override gives the
 * target its AI and gravity back.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class AlphaHexEntity extends Monster {
    /**
     * Synced to clients so they can size the hex to its target; both start at 1.0 and the server
     * rewrites them every tick while a target is held.
     */
    public static final EntityDataAccessor<Float> TARGET_WIDTH = SynchedEntityData.defineId(AlphaHexEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Float> TARGET_HEIGHT = SynchedEntityData.defineId(AlphaHexEntity.class, EntityDataSerializers.FLOAT);

    /**
     * With no AI, gravity or physics, the entity moves only through the teleport in tick.
     */
    public AlphaHexEntity(EntityType<AlphaHexEntity> type, Level world) {
        super(type, world);
        xpReward = 0;
        setNoAi(true);
        setNoGravity(true);
        noPhysics = true;
        setInvulnerable(true);
        setSilent(true);
    }

    @Override
    protected void registerGoals() {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGET_WIDTH, 1.0f);
        builder.define(TARGET_HEIGHT, 1.0f);
    }

    @Override
    public void tick() {
        super.tick();

        // Hapus semua pergerakan vanilla agar posisi selalu sinkron dengan target
        this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        if (!this.level().isClientSide()) {
            // A missing HexLife reads as 0, so the spawner must set it or the hex vanishes on its
            // first server tick. With HexLife 3 the hex survives three ticks and is discarded on
            // the fourth.
            int life = this.getPersistentData().getInt("HexLife");
            if (life <= 0) { this.discard(); return; }
            this.getPersistentData().putInt("HexLife", life - 1);

            // Without HexTarget the hex just counts down where it stands.
            if (this.getPersistentData().hasUUID("HexTarget")) {
                LivingEntity target = (LivingEntity) ((ServerLevel) this.level()).getEntity(this.getPersistentData().getUUID("HexTarget"));

                if (target != null && target.isAlive()) {
                    // Only mobs lose their AI; players are held by the gravity and motion reset
                    // alone.
                    if (target instanceof net.minecraft.world.entity.Mob mobTarget) {
                        mobTarget.setNoAi(true);
                    }
                    target.setNoGravity(true);
                    // Anti-knockback: hentikan gerak target setiap tick
                    target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
                    
                    // Teleport and struggle to stay attached
        this.teleportTo(target.getX(), target.getY(), target.getZ());

                    // Example of the minimum size: a 0.5 by 0.9 target is reported as 0.8 by 1.0,
                    // while larger sizes pass through unchanged.
                    float tWidth = target.getBbWidth();
                    float tHeight = target.getBbHeight();
        
                    // Amankan hitbox visual dari yang terlalu kecil (kasus spider)
                    if (tWidth < 0.8f) tWidth = 0.8f;
                    if (tHeight < 1.0f) tHeight = 1.0f;
        
                    this.entityData.set(TARGET_WIDTH, tWidth);
                    this.entityData.set(TARGET_HEIGHT, tHeight);
                } else {
                    // Target mati atau hilang → Alpha Hex ikut lenyap
                    this.discard();
                }
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // discard() goes through remove, so both expiry and target loss reach this restore. It
        // runs only server-side and only for a living target, and it switches AI back on for any
        // mob target.
        if (!this.level().isClientSide() && this.getPersistentData().hasUUID("HexTarget")) {
            LivingEntity target = (LivingEntity) ((ServerLevel) this.level()).getEntity(this.getPersistentData().getUUID("HexTarget"));
            if (target != null && target.isAlive()) {
                if (target instanceof net.minecraft.world.entity.Mob mobTarget) mobTarget.setNoAi(false);
                target.setNoGravity(false);
            }
        }
        super.remove(reason);
    }

    /**
     * These overrides keep the hex out of crosshair picking and collisions, and stop pushing in
     * both directions.
     */
    @Override public boolean isPickable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entityIn) {} // Alpha Hex tidak mendorong entitas lain
    @Override protected void pushEntities() {} // Tidak mendorong entitas di sekitarnya
    /**
     * Every damage source is refused, and no hurt or death sound is returned.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return true; }
    @Override public boolean hurt(DamageSource ds, float amount) { return false; }
    @Override public SoundEvent getHurtSound(DamageSource ds) { return null; }
    @Override public SoundEvent getDeathSound() { return null; }
    /**
     * Distance from players never despawns it.
     */
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    public static void init(RegisterSpawnPlacementsEvent event) {}

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.MOVEMENT_SPEED, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0); // Kunci agar tidak terkena knockback
    }
}
