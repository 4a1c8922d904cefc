/*
 * Implements a short-lived melee helper tied to a player by UUID. The owner UUID lives in synced
 * data and is written to and read from save data, and getOwner resolves it to a player in the same
 * level. The target goals pick hostile mobs but skip players, clones and entities flagged as Lich
 * summons. Each server tick lowers lifeTicks and removes the clone with an ink burst at zero.
 * Otherwise the tick copies the owner's current fight and pulls the clone back when it strays
 * without a target.
 */
package net.mcreator.lostsagaitem.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class AlterEgoCloneEntity extends Monster implements OwnableEntity {
    /**
     * Stays empty until setCloneOwner or loaded save data fills it.
     */
    private static final EntityDataAccessor<Optional<UUID>> CLONE_OWNER = SynchedEntityData.defineId(AlterEgoCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Counts server ticks left, so 100 is five seconds at 20 ticks a second. It is not written to
     * save data, so a reloaded clone starts again from 100.
     */
    public int lifeTicks = 100;

    public AlterEgoCloneEntity(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        xpReward = 0;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: staying afloat comes before fighting, and wandering only fills idle
        // time. Among the target goals, retaliation outranks the nearest-hostile search.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.5D, true));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Searches every tick for the nearest visible Mob within follow range, without needing a
        // path to it, and accepts it only if the predicate below returns true.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 0, true, false, entity -> {
            // Whitelist - Ignore Players
            if (entity instanceof Player) return false;
            // Ignore other clones
            if (entity instanceof AlterEgoCloneEntity) return false;
            // This is a substring test on the fully qualified class name, so any entity class from
            // any source whose name contains Clone is skipped.
            if (entity.getClass().getName().contains("Clone")) return false;
            // Ignore Lich summons
            if (entity.getPersistentData().getBoolean("IsLichSummon")) return false;
            // Only attack hostile monsters
            return entity instanceof Enemy;
        }));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Counting down from 100, the clone vanishes on its hundredth server tick.
            lifeTicks--;
            if (lifeTicks <= 0) {
                ((ServerLevel)level()).sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1, getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                discard();
            } else {
                // Adopt owner's target
                LivingEntity owner = getOwner();
                if (owner != null) {
                    // The mob the owner last hit takes priority over the mob that last hit the
                    // owner, and either is ignored if it is dead or is this clone. Setting the
                    // target every tick overrides whatever the target goals chose whenever the
                    // owner has either one.
                    LivingEntity ownerTarget = owner.getLastHurtMob();
                    LivingEntity ownerAttacker = owner.getLastHurtByMob();
                    
                    if (ownerTarget != null && ownerTarget.isAlive() && ownerTarget != this) {
                        this.setTarget(ownerTarget);
                    } else if (ownerAttacker != null && ownerAttacker.isAlive() && ownerAttacker != this) {
                        this.setTarget(ownerAttacker);
                    }
                    
                    // Keep close to owner if no target
                    if (this.getTarget() == null && this.distanceToSqr(owner) > 144) { // 12 blocks
                        this.getNavigation().moveTo(owner, 1.5D);
                    }
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLONE_OWNER, Optional.empty());
    }

    /**
     * The name is set but hidden, so it does not render above the clone.
     */
    public void setCloneOwner(UUID uuid, String name) {
        this.entityData.set(CLONE_OWNER, Optional.of(uuid));
        this.setCustomName(Component.literal(name));
        this.setCustomNameVisible(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        this.entityData.get(CLONE_OWNER).ifPresent(uuid -> tag.putUUID("CloneOwner", uuid));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("CloneOwner")) {
            this.entityData.set(CLONE_OWNER, Optional.of(tag.getUUID("CloneOwner")));
        }
    }

    @Override
    public UUID getOwnerUUID() {
        return this.entityData.get(CLONE_OWNER).orElse(null);
    }

    @Override
    public LivingEntity getOwner() {
        UUID uuid = getOwnerUUID();
        // Finds only players in this level, so an offline owner or one in another dimension yields
        // null, and tick then skips all owner logic.
        return uuid == null ? null : level().getPlayerByUUID(uuid);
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
     * No experience, loot or equipment drops when the clone dies.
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
