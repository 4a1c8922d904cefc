/*
 * Implements a timed melee summon that, unlike AlterEgoCloneEntity, neither wanders nor follows or
 * copies an owner. It waits until something hurts it or a visible hostile mob is nearest, attacks
 * it, and disappears with an ink burst when lifeTicks runs out. The owner UUID is kept only as
 * synced data, exposed by getCloneOwner, alongside a hidden custom name.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class AlterEgoSummonEntity extends Monster {
    /**
     * Not written to save data, so it is empty again after a reload, and getCloneOwner then
     * returns Optional.empty().
     */
    private static final EntityDataAccessor<Optional<UUID>> CLONE_OWNER = SynchedEntityData.defineId(AlterEgoSummonEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Counts server ticks left. Counting down from 100, the summon disappears on its hundredth
     * tick, and a reloaded summon starts again from 100.
     */
    public int lifeTicks = 100;

    public AlterEgoSummonEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        xpReward = 0;
    }

    @Override
    protected void registerGoals() {
        // With no stroll goal, the summon stays idle until a target goal fires.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.5D, true));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 0, true, false, entity -> {
            if (entity instanceof Player) return false;
            if (entity instanceof AlterEgoSummonEntity) return false;
            // Matches any class whose fully qualified name contains WizardRobeClone, a narrower
            // filter than the clone's own name check.
            if (entity.getClass().getName().contains("WizardRobeClone")) return false;
            if (entity.getPersistentData().getBoolean("IsLichSummon")) return false;
            return entity instanceof Enemy;
        }));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            lifeTicks--;
            if (lifeTicks <= 0) {
                ((ServerLevel)level()).sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1, getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                discard();
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLONE_OWNER, Optional.empty());
    }

    /**
     * Hides the custom name so it does not render above the summon.
     */
    public void setCloneOwner(UUID uuid, String name) {
        this.entityData.set(CLONE_OWNER, Optional.of(uuid));
        this.setCustomName(Component.literal(name));
        this.setCustomNameVisible(false);
    }

    public Optional<UUID> getCloneOwner() {
        return this.entityData.get(CLONE_OWNER);
    }

    public static void init(RegisterSpawnPlacementsEvent event) {}

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 1)
                .add(Attributes.MOVEMENT_SPEED, 0.4)
                .add(Attributes.ATTACK_SPEED, 4)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.ARMOR, 1);
    }

    /**
     * No experience, loot or equipment drops on death.
     */
    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean recentlyHit) {}

    @Override
    protected void dropEquipment() {}
}
