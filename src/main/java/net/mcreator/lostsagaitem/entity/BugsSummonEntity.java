package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * A flying bug of the Bugs Armor swarm. BugsArmorHandler (and DeveloperKBossSkillHandler2 for the
 * boss's swarm) picks its target, homes it in three dimensions, deals the contact damage and
 * ends its life, so it has no goals and no gravity of its own.
 */
public class BugsSummonEntity extends Monster {

	public BugsSummonEntity(EntityType<BugsSummonEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setNoGravity(true);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0D).add(Attributes.ATTACK_DAMAGE, 2.0D).add(Attributes.MOVEMENT_SPEED, 0.4D);
	}
}
