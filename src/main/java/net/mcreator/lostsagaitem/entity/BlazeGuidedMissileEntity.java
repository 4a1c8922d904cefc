package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Blaze guided missile. Only its spawn egg and renderer use it, so it has no AI of its own.
 */
public class BlazeGuidedMissileEntity extends Monster {

	public BlazeGuidedMissileEntity(EntityType<BlazeGuidedMissileEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
		setNoAi(true);
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0D).add(Attributes.MOVEMENT_SPEED, 0.0D);
	}
}
