/*
 * An invisible, AI-less marker monster with a fixed 0.1-block box that cannot be clicked, pushed
 * or despawned and makes no hurt or death sound. Each server tick reasserts invulnerability, no
 * gravity, no physics and invisibility.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public class SithSaberEntity extends Monster {

	public SithSaberEntity(EntityType<SithSaberEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setNoAi(true);
		setPersistenceRequired();
		setInvisible(true);
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		return EntityDimensions.fixed(0.1F, 0.1F);
	}

	@Override
	public void tick() {
		super.tick();
		if (!level().isClientSide()) {
			// Reapplied every server tick, so any change made elsewhere reverts within one tick.
			setInvulnerable(true);
			setNoGravity(true);
			this.noPhysics = true;
			if (!this.isInvisible())
				this.setInvisible(true);
		}
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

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
		// Zero speed, huge health and full knockback resistance keep it in place.
		return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.0D).add(Attributes.MAX_HEALTH, 9999.0D).add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
	}
}
