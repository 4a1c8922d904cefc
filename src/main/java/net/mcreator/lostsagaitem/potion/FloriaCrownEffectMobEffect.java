/*
 * A beneficial effect that, on each server tick, slowly heals the entity, keeps it glowing, puts
 * it on a light-purple scoreboard team and sometimes scatters petal particles above its head. The
 * team colour is what tints the glow outline, so the glowing and the team steps work together. Its
 * display name is a multi-line text with section-sign colour codes instead of a translation key.
 */
package net.mcreator.lostsagaitem.potion;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.PlayerTeam;

public class FloriaCrownEffectMobEffect extends MobEffect {

	public FloriaCrownEffectMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -13108);
	}

	/**
	 * A literal text is returned, so the name is not translated and the § codes colour each line.
	 */
	@Override
	public Component getDisplayName() {
		return Component.literal(
				"§eProtection Of Petals\n" +
				"§7Knockback Resistance 100%\n" +
				"§7Regeneration II\n" +
				"§7Petals I"
		);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(LivingEntity entity, int amplifier) {
		if (entity.level().isClientSide()) {
			return true;
		}

		ServerLevel world = (ServerLevel) entity.level();

		// On every 25th tick of the entity's life it heals 1.0 health (half a heart), but only
		// when it is below max health.
		if (entity.tickCount % 25 == 0) {
			if (entity.getHealth() < entity.getMaxHealth()) {
				entity.heal(1.0F);
			}
		}

		// A 20-tick glow re-added every tick stays on for as long as this effect lasts.
		entity.addEffect(new MobEffectInstance(
				MobEffects.GLOWING,
				20,
				0,
				false,
				false,
				false
		));

		// The team is created on first use with LIGHT_PURPLE. Both branches then add the entity by
		// its scoreboard name, so it joins the team whichever path runs.
		PlayerTeam floriaTeam = world.getScoreboard().getPlayerTeam("FloriaPink");

		if (floriaTeam == null) {
			floriaTeam = world.getScoreboard().addPlayerTeam("FloriaPink");
			floriaTeam.setColor(ChatFormatting.LIGHT_PURPLE);
			world.getScoreboard().addPlayerToTeam(entity.getScoreboardName(), floriaTeam);
		} else {
			world.getScoreboard().addPlayerToTeam(entity.getScoreboardName(), floriaTeam);
		}

		// nextInt(3) == 0 holds on about one tick in three, which limits how many particles are
		// sent.
		if (world.random.nextInt(3) == 0) {
			world.sendParticles(
					ParticleTypes.FALLING_SPORE_BLOSSOM,
					entity.getX(),
					entity.getY() + 2.2,
					entity.getZ(),
					2,
					0.5,
					0.5,
					0.5,
					0.01
			);

			world.sendParticles(
					ParticleTypes.CHERRY_LEAVES,
					entity.getX(),
					entity.getY() + 2.2,
					entity.getZ(),
					1,
					0.5,
					0.5,
					0.5,
					0.02
			);
		}

		return true;
	}
}
