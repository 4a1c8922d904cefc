package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * The phoenix a player rides in Phoenix mode. PhoenixCircletHandler and PhoenixArmorHandler steer
 * it, make it invulnerable and discard it, so it has no goals; it only flaps.
 */
public class PhoenixMobEntity extends Monster {

	public final AnimationState animationState0 = new AnimationState();

	public PhoenixMobEntity(EntityType<PhoenixMobEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
	}

	@Override
	public void tick() {
		super.tick();
		// The fast flight clip loops for the whole life of the mount.
		if (this.level().isClientSide()) {
			this.animationState0.animateWhen(true, this.tickCount);
		}
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 40.0D).add(Attributes.MOVEMENT_SPEED, 0.85D);
	}
}
