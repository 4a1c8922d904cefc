/*
 * Keeps a passive fly entity with zero speed that takes no damage, is not pickable or pushable and
 * makes no sound; a synced integer picks its colour and a client-side animation state loops its
 * flap.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * The fly that the Bari Fan shoots. BariFanHandler moves it, hits with it and discards it; the
 * entity itself only carries its colour and flaps.
 */
public class BariFlyEntity extends Monster {
	/**
	 * Synced so the renderer can pick the texture: 1 is blue, 2 is red, anything else green.
	 */
	private static final EntityDataAccessor<Integer> TEXTURE_VARIANT = SynchedEntityData.defineId(BariFlyEntity.class, EntityDataSerializers.INT);

	/**
	 * Public so the client model can read it; it is started only on the client, in tick.
	 */
	public final AnimationState animationState0 = new AnimationState();

	public BariFlyEntity(EntityType<BariFlyEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Starts at 0, so a fly whose variant is never set shows the fallback texture.
		builder.define(TEXTURE_VARIANT, 0);
	}

	public int getTextureVariant() {
		return this.entityData.get(TEXTURE_VARIANT);
	}

	/**
	 * Setting this on the server sends the new value to the clients tracking the fly.
	 */
	public void setTextureVariant(int variant) {
		this.entityData.set(TEXTURE_VARIANT, variant);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// The key must match the one read in readAdditionalSaveData.
		tag.putInt("TextureVariant", getTextureVariant());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// getInt yields 0 for a missing key, so saves without the tag load the fallback colour.
		setTextureVariant(tag.getInt("TextureVariant"));
	}

	@Override
	public void tick() {
		super.tick();
		// The flap loops for the whole life of the fly.
		if (this.level().isClientSide()) {
			// animateWhen starts the state on its first call and keeps it running, so the loop is
			// not restarted every tick.
			this.animationState0.animateWhen(true, this.tickCount);
		}
	}

	@Override
	public boolean hurt(DamageSource ds, float amount) {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	/**
	 * Kept at any distance from players; removal is left to outside code.
	 */
	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public SoundEvent getHurtSound(DamageSource ds) {
		return null;
	}

	@Override
	public SoundEvent getDeathSound() {
		return null;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Speed 0 keeps it from walking on its own, and knockback resistance 1 cancels all
		// knockback.
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0D).add(Attributes.MOVEMENT_SPEED, 0.0D).add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
	}
}
