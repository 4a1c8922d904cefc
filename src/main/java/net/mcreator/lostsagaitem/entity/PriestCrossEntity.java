package net.mcreator.lostsagaitem.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * The Priest Hat drone cross. The caster rides it and walks it with the movement keys;
 * PriestHatHandler adds the jump and the slow glide and ends it.
 */
public class PriestCrossEntity extends Monster {

	public PriestCrossEntity(EntityType<PriestCrossEntity> type, Level world) {
		super(type, world);
		xpReward = 0;
	}

	@Override
	public void travel(Vec3 dir) {
		Entity rider = this.getFirstPassenger();
		if (rider instanceof Player player) {
			// The cross turns with its rider and moves with the rider's strafe and forward input.
			this.setYRot(player.getYRot());
			this.yRotO = this.getYRot();
			this.yBodyRot = this.getYRot();
			this.yHeadRot = this.getYRot();
			this.setSpeed((float) this.getAttributeValue(Attributes.MOVEMENT_SPEED));
			super.travel(new Vec3(player.xxa, 0.0D, player.zza));
			return;
		}
		super.travel(dir);
	}

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return false;
	}

	public static void init(RegisterSpawnPlacementsEvent event) {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0D).add(Attributes.MOVEMENT_SPEED, 0.3D);
	}
}
