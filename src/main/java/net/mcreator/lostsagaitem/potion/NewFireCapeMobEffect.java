package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.FireCapeHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

/**
 * Beneficial effect of the Fire Cape area buff: flame particles, fire immunity, and lava walk that
 * turns lava into magma under a non-crouching player. FireCapeHandler melts the magma back.
 */
public class NewFireCapeMobEffect extends MobEffect {
	public NewFireCapeMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity == null || entity.level().isClientSide()) {
			return true;
		}

		ServerLevel world = (ServerLevel) entity.level();

		// Two flames half a turn apart, rotating 0.15 rad per tick at 0.8 blocks.
		for (int i = 0; i < 2; i++) {
			double angle = (entity.tickCount * 0.15) + (i * Math.PI);
			double radius = 0.8;
			double x = entity.getX() + Math.cos(angle) * radius;
			double y = entity.getY() + 1.0;
			double z = entity.getZ() + Math.sin(angle) * radius;
			world.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0, 0, 0, 0);
		}

		// Fire immunity: burning is put out, and a short hidden fire resistance, renewed every tick,
		// keeps fire, lava and the magma floor from hurting.
		entity.clearFire();
		entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, false));

		// Crouching disables the lava walk, letting the player sink.
		if (entity instanceof Player buffedPlayer && !buffedPlayer.isCrouching()) {
			BlockPos playerPos = buffedPlayer.blockPosition();
			long currentTime = world.getGameTime();

			// The 5x5 square under the player without its four corners.
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					if (Math.abs(x) + Math.abs(z) <= 3) {
						BlockPos targetPos = playerPos.offset(x, -1, z);
						net.minecraft.world.level.block.state.BlockState state = world.getBlockState(targetPos);
						// Only source lava with air above becomes magma; flowing or covered lava is
						// left alone.
						if (state.is(Blocks.LAVA) && state.getFluidState().isSource()
								&& world.isEmptyBlock(targetPos.above())) {
							world.setBlockAndUpdate(targetPos, Blocks.MAGMA_BLOCK.defaultBlockState());
							// Melts back into lava 2 seconds after the player last stood over it.
							FireCapeHandler.updateOrAddRecord(world, targetPos, currentTime + 40);
						}
					}
				}
			}
		}

		return true;
	}
}
