/*
 * Applies per-player, server-side perks for two medals. While medal_fish_10 is held, a level-15
 * light block is kept at head or foot height every 5 ticks. Its position, dimension and whether
 * this handler placed it are kept in the player's persistent data, so the block can be removed
 * later, even from another dimension. While medal_fish_50 is held, the MoonlightGuiMenu is open
 * and the auto-fishing state is nonzero, hidden effects are refreshed. A persistent flag records
 * this so the effects are cleared once the condition fails, on a dimension change or on logout.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishingMedalHandler {
	/**
	 * Persistent-data keys. LIGHT_OWNED is true only when this handler placed the block, so a
	 * light block that was already there is never turned into air.
	 */
	private static final String LIGHT_ACTIVE = "LsFish10LightActive";
	private static final String LIGHT_X = "LsFish10LightX";
	private static final String LIGHT_Y = "LsFish10LightY";
	private static final String LIGHT_Z = "LsFish10LightZ";
	private static final String LIGHT_DIM = "LsFish10LightDimension";
	private static final String LIGHT_OWNED = "LsFish10LightOwned";
	private static final String FISH_50_ACTIVE = "LsFish50EffectsActive";
	/**
	 * Duration in ticks (100 seconds). refreshEffect reapplies an effect once less than 1800 ticks
	 * remain, and removeOwnEffect only strips instances no longer than this.
	 */
	private static final int EFFECT_DURATION = 2000;

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
			return;
		}
		long gameTime = level.getGameTime();

		// Light upkeep runs when gameTime is a multiple of 5, e.g. 1000 but not 1003. Without the
		// medal, removeFish10Light still runs and only clears tags when nothing is stored.
		if (gameTime % 5L == 0L) {
			if (MedalUtil.hasId(player, "medal_fish_10")) {
				updateFish10Light(player, level);
			} else {
				removeFish10Light(player);
			}
		}

		// Glow particles every 40 ticks (two seconds) while the medal is held.
		if (MedalUtil.hasId(player, "medal_fish_10") && gameTime % 40L == 0L) {
			level.sendParticles(ParticleTypes.GLOW, player.getX(), player.getY() + 1.0D, player.getZ(), 3, 0.32D, 0.55D, 0.32D, 0.005D);
		}

		// All three conditions are required; any nonzero auto-fishing state counts.
		boolean fish50Active = MedalUtil.hasId(player, "medal_fish_50")
				&& player.containerMenu instanceof MoonlightGuiMenu
				&& MoonlightAutoFishingHandler.getState(player) != 0;
		if (fish50Active) {
			applyFish50Effects(player, level, gameTime);
		} else if (player.getPersistentData().getBoolean(FISH_50_ACTIVE)) {
			clearFish50Effects(player);
		}
	}

	@SubscribeEvent
	public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The stored dimension is looked up among all server levels, so a light left in the
			// dimension just exited is still removed.
			removeFish10Light(player);
			if (player.getPersistentData().getBoolean(FISH_50_ACTIVE)) {
				clearFish50Effects(player);
			}
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			removeFish10Light(player);
			if (player.getPersistentData().getBoolean(FISH_50_ACTIVE)) {
				clearFish50Effects(player);
			}
		}
	}

	private static void updateFish10Light(ServerPlayer player, ServerLevel level) {
		// Prefers the block above the feet and falls back to the feet block. A spot is usable only
		// if it is air or already a light; if neither is usable, the stored light is removed.
		BlockPos target = player.blockPosition().above();
		BlockState targetState = level.getBlockState(target);
		if (!targetState.isAir() && !targetState.is(Blocks.LIGHT)) {
			target = player.blockPosition();
			targetState = level.getBlockState(target);
		}
		if (!targetState.isAir() && !targetState.is(Blocks.LIGHT)) {
			removeFish10Light(player);
			return;
		}

		BlockPos oldPos = getStoredLightPos(player);
		String oldDimension = player.getPersistentData().getString(LIGHT_DIM);
		String currentDimension = level.dimension().location().toString();
		// After a move or a dimension change, the old owned light is removed first. Its tags stay
		// until they are overwritten below.
		if (oldPos != null && (!oldPos.equals(target) || !oldDimension.equals(currentDimension))) {
			removeStoredLight(player);
		}

		// Holds only when the same position and dimension are stored and this handler placed that
		// light.
		boolean sameStoredLight = oldPos != null
				&& oldPos.equals(target)
				&& oldDimension.equals(currentDimension)
				&& player.getPersistentData().getBoolean(LIGHT_OWNED);
		boolean ownsPlacedLight = sameStoredLight;
		BlockState finalState = level.getBlockState(target);
		// Air gets a new light and is claimed. A light this handler does not own is left as is
		// with ownership false, and only an owned light is reset to level 15. Flag 3 updates
		// neighbours and sends the change to clients.
		if (!finalState.is(Blocks.LIGHT)) {
			level.setBlock(target, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), 3);
			ownsPlacedLight = true;
		} else if (sameStoredLight && finalState.getValue(LightBlock.LEVEL) != 15) {
			level.setBlock(target, finalState.setValue(LightBlock.LEVEL, 15), 3);
		}

		player.getPersistentData().putBoolean(LIGHT_ACTIVE, true);
		player.getPersistentData().putBoolean(LIGHT_OWNED, ownsPlacedLight);
		player.getPersistentData().putInt(LIGHT_X, target.getX());
		player.getPersistentData().putInt(LIGHT_Y, target.getY());
		player.getPersistentData().putInt(LIGHT_Z, target.getZ());
		player.getPersistentData().putString(LIGHT_DIM, currentDimension);
	}

	/**
	 * Returns null unless the active tag is set. Absent coordinate keys would read as 0.
	 */
	private static BlockPos getStoredLightPos(ServerPlayer player) {
		if (!player.getPersistentData().getBoolean(LIGHT_ACTIVE)) {
			return null;
		}
		return new BlockPos(
				player.getPersistentData().getInt(LIGHT_X),
				player.getPersistentData().getInt(LIGHT_Y),
				player.getPersistentData().getInt(LIGHT_Z));
	}

	private static void removeFish10Light(ServerPlayer player) {
		removeStoredLight(player);
		clearLightTags(player);
	}

	private static void removeStoredLight(ServerPlayer player) {
		BlockPos oldPos = getStoredLightPos(player);
		if (oldPos == null) {
			return;
		}

		// Falls back to the player's current dimension when the stored id matches no loaded level.
		String dimensionId = player.getPersistentData().getString(LIGHT_DIM);
		ResourceKey<Level> targetDimension = player.level().dimension();
		for (ServerLevel candidate : player.server.getAllLevels()) {
			if (candidate.dimension().location().toString().equals(dimensionId)) {
				targetDimension = candidate.dimension();
				break;
			}
		}

		// The ownership check comes after the lookup; unowned lights are never touched.
		if (!player.getPersistentData().getBoolean(LIGHT_OWNED)) {
			return;
		}

		ServerLevel oldLevel = player.server.getLevel(targetDimension);
		// Acts only when the chunk is loaded and the block is still a light, so a block replaced
		// since then is kept.
		if (oldLevel != null && oldLevel.hasChunkAt(oldPos) && oldLevel.getBlockState(oldPos).is(Blocks.LIGHT)) {
			oldLevel.setBlock(oldPos, Blocks.AIR.defaultBlockState(), 3);
		}
	}

	private static void clearLightTags(ServerPlayer player) {
		player.getPersistentData().remove(LIGHT_ACTIVE);
		player.getPersistentData().remove(LIGHT_X);
		player.getPersistentData().remove(LIGHT_Y);
		player.getPersistentData().remove(LIGHT_Z);
		player.getPersistentData().remove(LIGHT_DIM);
		player.getPersistentData().remove(LIGHT_OWNED);
	}

	private static void applyFish50Effects(ServerPlayer player, ServerLevel level, long gameTime) {
		player.getPersistentData().putBoolean(FISH_50_ACTIVE, true);
		// Effects are checked every 20 ticks. Resistance uses amplifier 2, i.e. level III.
		if (gameTime % 20L == 0L) {
			refreshEffect(player, MobEffects.GLOWING, 0);
			refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 2);
			refreshEffect(player, MobEffects.REGENERATION, 0);
			refreshEffect(player, MobEffects.DOLPHINS_GRACE, 0);
			refreshEffect(player, MobEffects.NIGHT_VISION, 0);
		}
		if (gameTime % 200L == 0L) {
			// A one-tick Saturation pulse every 200 ticks, with no particles or icon.
			player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 1, 0, false, false, false));
		}
		if (gameTime % 8L == 0L) {
			level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 4, 0.38D, 0.7D,
					0.38D, 0.008D);
		}
	}

	private static void refreshEffect(ServerPlayer player, Holder<MobEffect> effect, int amplifier) {
		MobEffectInstance current = player.getEffect(effect);
		// Reapplies when the effect is missing, has under 1800 ticks left, or is weaker. For
		// example, a fresh 2000-tick effect is still at 1800 on one check and not below the
		// threshold, then at 1780 twenty ticks later, which triggers reapplication. New instances
		// are non-ambient, have no particles, and show an icon.
		if (current == null || current.getDuration() < EFFECT_DURATION - 200 || current.getAmplifier() < amplifier) {
			player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, amplifier, false, false, true));
		}
	}

	private static void clearFish50Effects(ServerPlayer player) {
		removeOwnEffect(player, MobEffects.GLOWING);
		removeOwnEffect(player, MobEffects.DAMAGE_RESISTANCE);
		removeOwnEffect(player, MobEffects.REGENERATION);
		removeOwnEffect(player, MobEffects.SATURATION);
		removeOwnEffect(player, MobEffects.DOLPHINS_GRACE);
		removeOwnEffect(player, MobEffects.NIGHT_VISION);
		player.getPersistentData().remove(FISH_50_ACTIVE);
	}

	private static void removeOwnEffect(ServerPlayer player, Holder<MobEffect> effect) {
		MobEffectInstance current = player.getEffect(effect);
		// Removes only instances shaped like the ones this handler adds: non-ambient, no
		// particles, and at most 2000 ticks. A longer or particle-showing effect, such as one from
		// a potion, is kept.
		if (current != null && !current.isAmbient() && !current.isVisible() && current.getDuration() <= EFFECT_DURATION) {
			player.removeEffect(effect);
		}
	}
}
