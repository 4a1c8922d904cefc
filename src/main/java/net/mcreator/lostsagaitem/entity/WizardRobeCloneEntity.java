/*
 * A stationary decoy that soaks up hits for a player and times out with an optional blast. The
 * owner UUID lives in synced entity data and is saved to and restored from the CloneOwner tag. On
 * the server, tick counts lifeTicks down, and at zero the clone detonates when WizEvo in
 * persistent data is at least 3, or just puffs otherwise, before being discarded. hurt never lets
 * damage through; it heals the owner by the incoming amount and, from WizEvo 2, heavily slows
 * non-player attackers. Death drops, experience and movement are all disabled.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.LostSagaParticleHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

import org.joml.Vector3f;

public class WizardRobeCloneEntity extends Monster {
    /**
     * Synced optional UUID, empty until setCloneOwner is called; empty means there is no owner to
     * heal or to spare from the blast.
     */
    private static final EntityDataAccessor<Optional<UUID>> CLONE_OWNER = SynchedEntityData.defineId(WizardRobeCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Decremented once per server tick, and expiry fires at any value at or below 0, so setting it
     * to 0 or less ends the clone on its next tick.
     */
    public int lifeTicks = 200; // 10 Detik

    public WizardRobeCloneEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLONE_OWNER, Optional.empty());
    }

    public void setCloneOwner(UUID uuid) {
        this.entityData.set(CLONE_OWNER, Optional.of(uuid));
    }

    public Optional<UUID> getCloneOwner() {
        return this.entityData.get(CLONE_OWNER);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes the key only when an owner is set, and readAdditionalSaveData restores it only if
        // present, so an ownerless clone reloads as ownerless.
        this.getCloneOwner().ifPresent(uuid -> tag.putUUID("CloneOwner", uuid));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("CloneOwner")) {
            this.setCloneOwner(tag.getUUID("CloneOwner"));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            lifeTicks--;
            if (lifeTicks <= 0) {
                ServerLevel world = (ServerLevel) this.level();
                // A missing WizEvo key reads as 0, which takes the plain puff branch.
                int evo = this.getPersistentData().getInt("WizEvo");

                if (evo >= 3) {
                    float dmg = this.getPersistentData().getFloat("WizBoomDmg");

                    // EFEK EVO 3: DEBU MAGENTA, UNGU & HITAM + LEDAKAN
                    DustParticleOptions magentaDust = new DustParticleOptions(new Vector3f(1f, 0f, 1f), 2.0f);
                    DustParticleOptions purpleDust = new DustParticleOptions(new Vector3f(0.5f, 0f, 0.5f), 2.0f);
                    DustParticleOptions blackDust = new DustParticleOptions(new Vector3f(0f, 0f, 0f), 2.0f);

                    LostSagaParticleHelper.force(world, magentaDust, this.getX(), this.getY() + 1, this.getZ(), 50, 2, 2, 2, 0.1);
                    LostSagaParticleHelper.force(world, purpleDust, this.getX(), this.getY() + 1, this.getZ(), 50, 2, 2, 2, 0.1);
                    LostSagaParticleHelper.force(world, blackDust, this.getX(), this.getY() + 1, this.getZ(), 50, 2, 2, 2, 0.1);
                    LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1, this.getZ(), 10, 2, 2, 2, 0);

                    world.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 1.0F);

                    // Grows the hitbox 3.5 blocks each way; every living entity in it except the
                    // clone is a candidate, with no villager or pet exclusions.
                    AABB blastArea = this.getBoundingBox().inflate(3.5);
                    List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, blastArea, e -> e.isAlive() && e != this);
                    UUID ownerId = this.getCloneOwner().orElse(null);

                    for (LivingEntity target : targets) {
                        if (ownerId != null && target.getUUID().equals(ownerId)) continue;
                        // Skips summons that share the owner's SummonMasterUUID; with no owner,
                        // equals(null) is false and nothing is skipped here.
                        if (target.getPersistentData().contains("SummonMasterUUID") && target.getPersistentData().getUUID("SummonMasterUUID").equals(ownerId)) continue;

                        // Damage is credited to the owner when that player is found in this level;
                        // otherwise it counts as a mob attack by the clone.
                        Player owner = ownerId != null ? world.getPlayerByUUID(ownerId) : null;
                        target.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().mobAttack(this), dmg);

                        // Knockback of 1.5 horizontally with a fixed 0.8 upward: a target 2 blocks
                        // due north gets (0, 0.8, -1.5).
                        Vec3 kb = target.position().subtract(this.position()).normalize();
                        target.setDeltaMovement(kb.x * 1.5, 0.8, kb.z * 1.5);
                        target.hurtMarked = true;
                    }

                } else {
                    LostSagaParticleHelper.force(world, ParticleTypes.POOF, this.getX(), this.getY() + 1, this.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                }

                this.discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only server-side hits with a living responsible entity trigger effects; other damage is
        // simply refused.
        if (!this.level().isClientSide() && source.getEntity() instanceof LivingEntity attacker) {
            int evo = this.getPersistentData().getInt("WizEvo");
            if (evo >= 2 && !(attacker instanceof Player)) {
                // Slowness at amplifier 255 for 60 ticks, about 3 seconds, with visible particles.
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 255, false, true));
            }

            Optional<UUID> ownerOpt = this.getCloneOwner();
            if (ownerOpt.isPresent()) {
                // The owner must be found and alive; the heal equals the raw incoming amount, so a
                // 6-point hit restores 6 health.
                Player owner = this.level().getPlayerByUUID(ownerOpt.get());
                if (owner != null && owner.isAlive()) {
                    owner.heal(amount); // 100% Damage Healed
                }
            }
        }
        return false; // Klon tidak pernah menerima damage
    }

    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean recentlyHit) {}

    protected void dropEquipment() {}

    public static void init(RegisterSpawnPlacementsEvent event) {}

    /**
     * Huge health and zero movement speed keep it in place, while hurt refuses all damage anyway.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100000.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }
}
