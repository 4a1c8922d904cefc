package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * The totem a player rides in Lich mode. LichArmorHandler spawns it by id, makes it invulnerable
 * and immovable, turns it with the rider and discards it when the mode ends, so it has no goals.
 */
public class LichTotemEntity extends Monster {

	public LichTotemEntity(EntityType<LichTotemEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.3D).add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
	}
}
