/*
 * Acts as a beneficial frost aura that runs on every server tick. It spins two dust particles on
 * opposite sides of the holder and adds snowflakes every fifth tick. It clears freezing, strips
 * the NEW_ICEMAN effect and reports that to IceCapeHandler. For players who aren't crouching, it
 * turns surface water sources under them into ice, each registered with IceCapeHandler for a later
 * game time.
 */
package net.mcreator.lostsagaitem.potion;

import net.mcreator.lostsagaitem.IceCapeHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

public class NewIceCapeMobEffect extends MobEffect {
	public NewIceCapeMobEffect() {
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

		// Continuous Frost Particles around the player (slow spinning cloud)
		DustParticleOptions iceDust = new DustParticleOptions(new org.joml.Vector3f(0.5f, 0.8f, 1.0f), 0.8f);
		for (int i = 0; i < 2; i++) {
			// Adding i * PI puts the second particle directly opposite the first, and both advance
			// 0.15 radians per tick.
			double angle = (entity.tickCount * 0.15) + (i * Math.PI);
			double radius = 0.8;
			double x = entity.getX() + Math.cos(angle) * radius;
			double y = entity.getY() + 1.0;
			double z = entity.getZ() + Math.sin(angle) * radius;
			world.sendParticles(iceDust, x, y, z, 1, 0, 0, 0, 0);
			// Snowflakes appear only when tickCount is a multiple of 5.
			if (entity.tickCount % 5 == 0) {
				world.sendParticles(ParticleTypes.SNOWFLAKE, x, y, z, 1, 0, 0, 0, 0);
			}
		}

		// Freeze immunity
		entity.setTicksFrozen(0);

		// Ice Cape blocks the Iceman freeze effect
		if (entity.hasEffect(LostSagaItemModMobEffects.NEW_ICEMAN)) {
			entity.removeEffect(LostSagaItemModMobEffects.NEW_ICEMAN);
			IceCapeHandler.markBlockedNewIcemanAttempt(entity);
		}

		if (entity instanceof Player buffedPlayer && !buffedPlayer.isCrouching()) {
			BlockPos playerPos = buffedPlayer.blockPosition();
			long currentTime = world.getGameTime();

			// 5x5 Manhattan distance = 21 blocks
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					// The sum limit of 3 drops only the four corners of the 5x5 square, where
					// |x|+|z| is 4.
					if (Math.abs(x) + Math.abs(z) <= 3) {
						BlockPos targetPos = playerPos.offset(x, -1, z);
						net.minecraft.world.level.block.state.BlockState state = world.getBlockState(targetPos);
						// Only source blocks with empty space above are frozen, so flowing water
						// and submerged water are left alone.
						if (state.is(Blocks.WATER) && state.getFluidState().isSource()
								&& world.isEmptyBlock(targetPos.above())) {
							// The expiry passed on is the current game time plus 40 ticks.
							world.setBlockAndUpdate(targetPos, Blocks.ICE.defaultBlockState());
							// 2 seconds freeze
							IceCapeHandler.updateOrAddRecord(world, targetPos, currentTime + 40);
						}
					}
				}
			}
		}

		return true;
	}
}
