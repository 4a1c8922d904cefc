/*
 * Spawns an immobile clone with no AI that cannot be damaged, and that removes itself after a
 * countdown. setCloneOwner records the owner's UUID in synced entity data, so clients can read it
 * through getCloneOwner, and gives the clone the owner's name. tick decrements lifeTicks on the
 * server only, and at zero it releases soul particles and discards the clone. Death experience,
 * custom death loot and equipment drops are all suppressed.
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SoulCloneEntity extends Monster {

    /**
     * Keeping the owner in SynchedEntityData rather than a plain field makes the value reach the
     * client as well as the server.
     */
    private static final EntityDataAccessor<Optional<UUID>> CLONE_OWNER =
            SynchedEntityData.defineId(SoulCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    // countdown before the clone vanishes on its own
    public int lifeTicks = 1200; // 60 seconds default

    public SoulCloneEntity(EntityType<SoulCloneEntity> type, Level world) {
        super(type, world);
        this.xpReward = 0;
        this.setNoAi(true);  // clone has no AI
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The owner starts empty, so getCloneOwner returns an empty Optional until setCloneOwner
        // is called.
        builder.define(CLONE_OWNER, Optional.empty());
    }

    public void setCloneOwner(UUID uuid, String name) {
        this.entityData.set(CLONE_OWNER, Optional.of(uuid));
        this.setCustomName(Component.literal(name));
        // The name is stored but hidden, so it appears only when a player looks directly at the
        // clone.
        this.setCustomNameVisible(false);
    }

    public Optional<UUID> getCloneOwner() {
        return this.entityData.get(CLONE_OWNER);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            // Because lifeTicks is public, a caller can change it after spawning. A value of 1 or
            // less removes the clone on its next server tick.
            lifeTicks--;
            if (lifeTicks <= 0) {
                ((ServerLevel) this.level()).sendParticles(ParticleTypes.SOUL,
                    this.getX(), this.getY() + 1, this.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                this.discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // clone ignores all damage
    }

	public boolean shouldDropExperience() {
		// No experience is dropped, which matches the xpReward of 0 set in the constructor.
		return false;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean recentlyHit) {
	}

	protected void dropEquipment() {
	}

    public static void init(RegisterSpawnPlacementsEvent event) {
	}

    public static AttributeSupplier.Builder createAttributes() {
        // The huge health pool, zero movement speed and full knockback resistance keep the clone
        // standing still even apart from its AI being off.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100000.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }
}
