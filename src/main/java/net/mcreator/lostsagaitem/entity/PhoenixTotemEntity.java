/*
 * A totem mob that gives no experience, keeps itself afloat and turns its head idly, with an
 * attribute builder and a spawn-placement hook that does nothing.
 */
package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Phoenix totem. Only its spawn egg and renderer use it, so it just stays and looks around.
 */
public class PhoenixTotemEntity extends Monster {

	public PhoenixTotemEntity(EntityType<PhoenixTotemEntity> type, Level world) {
		super(type, world);
		// No experience reward on death.
		xpReward = 0;
	}

	@Override
	protected void registerGoals() {
		// Staying afloat ranks above looking around; neither goal walks it.
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
	}

	/**
	 * Leaves the event untouched.
	 */
	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Base mob attributes plus 20 health and 0.3 speed, with no attack damage.
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.3D);
	}
}
