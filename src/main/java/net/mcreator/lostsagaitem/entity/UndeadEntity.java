package net.mcreator.lostsagaitem.entity;

import net.mcreator.lostsagaitem.UndeadWeaponSkillHandler;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Player-shaped undead fighter. UndeadWeaponSkillHandler gives it its weapon and runs its
 * targeting, movement and skills from persistent data, so its own goals only keep it afloat, strike
 * in melee with a close-combat weapon, and look around.
 */
public class UndeadEntity extends Monster {

	public UndeadEntity(EntityType<UndeadEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, false) {
			@Override
			public boolean canUse() {
				return UndeadWeaponSkillHandler.canUseMelee(UndeadEntity.this) && super.canUse();
			}
		});
		this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 40.0D)
				.add(Attributes.ATTACK_DAMAGE, 5.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.3D)
				.add(Attributes.ARMOR, 4.0D)
				.add(Attributes.FOLLOW_RANGE, 32.0D);
	}
}
