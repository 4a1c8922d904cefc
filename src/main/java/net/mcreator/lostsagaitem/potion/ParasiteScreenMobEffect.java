package net.mcreator.lostsagaitem.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Harmful effect that makes mobs wander aimlessly. Players are left untouched.
 */
public class ParasiteScreenMobEffect extends MobEffect {
	public ParasiteScreenMobEffect() {
		super(MobEffectCategory.HARMFUL, -1);
	}

	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity instanceof Player)
			return true;
		if (entity instanceof Mob mob) {
			// Random wander without pathfinding: AI stays on, movement is forced forward along the facing.
			// Periodically randomize facing to simulate wandering without goal-based navigation.
			if (mob.tickCount % 10 == 0) {
				// Turns the facing by up to ±90 degrees every 10 ticks.
				mob.setYRot(mob.getYRot() + (mob.level().random.nextFloat() - 0.5F) * 180F);
				mob.yBodyRot = mob.getYRot();
				mob.yHeadRot = mob.getYRot();
			}
			// Drive movement: nudge horizontal delta in look direction (forward-only).
			Vec3 look = mob.getLookAngle();
			mob.setDeltaMovement(look.x * 0.25D, mob.getDeltaMovement().y, look.z * 0.25D);
			// Flags the velocity change so it is synced to clients.
			mob.hurtMarked = true;
			// Occasionally jump while grounded to avoid "always sliding" feeling.
			if (mob.level().random.nextInt(20) == 0 && mob.onGround()) {
				mob.jumpFromGround();
			}
		}
		return true;
	}
}
