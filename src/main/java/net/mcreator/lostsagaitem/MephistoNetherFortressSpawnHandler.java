/*
 * Server-side tick logic that checks each player in the Nether once every 100 of that player's
 * ticks. It looks for a fortress within range, and if no trader is tied to that fortress, it
 * spawns a persistent Mephisto on a safe block nearby and writes home data into the mob's
 * persistent NBT. The same tick event then drives each marked Mephisto: it counts down a cooldown,
 * then either walks around its home or turns toward a nearby player. A Mephisto drops its marking
 * once it is more than 128 blocks from home. The shared map of attempt times, keyed by dimension
 * and fortress X/Z, limits how often spawn attempts are made when several players are near one
 * fortress.
 */
package net.mcreator.lostsagaitem;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class MephistoNetherFortressSpawnHandler {
	/**
	 * Game time of the last spawn attempt for each fortress key, shared by all players, so players
	 * near the same fortress together cause at most one attempt per interval.
	 */
	private static final Map<String, Long> LAST_SPAWN_ATTEMPT =
			new ConcurrentHashMap<>();

	/**
	 * Used twice: as the modulus on a player's tick count, and as the minimum game-time gap
	 * between attempts for one fortress key.
	 */
	private static final int CHECK_INTERVAL_TICKS = 100;
	/**
	 * Chunk radius handed to the chunk generator's structure search.
	 */
	private static final int FORTRESS_SEARCH_RADIUS_CHUNKS = 8;
	/**
	 * Compared as a squared 3D block distance between the player and the found fortress position.
	 */
	private static final int FORTRESS_MAX_DISTANCE = 160;

	private static final int SPAWN_RADIUS_FROM_PLAYER = 36;
	/**
	 * Half-width of the box around the fortress position that is searched for an existing trader
	 * with the same key.
	 */
	private static final int DUPLICATE_CHECK_RADIUS = 160;

	// Wander inside the same fortress area.
	private static final int WANDER_RADIUS = 28;
	private static final int WANDER_STEP_RADIUS = 14;
	/**
	 * Squared against the mob's distance from home; beyond 128 blocks the mob loses all trader
	 * data.
	 */
	private static final int FORGET_HOME_DISTANCE = 128;
	private static final int WANDER_COOLDOWN_MIN = 60;
	private static final int WANDER_COOLDOWN_RANDOM = 90;
	private static final int FOLLOW_PLAYER_RADIUS = 30;

	/**
	 * Keys in the entity's persistent NBT; only mobs carrying TRADER_TAG are ticked by the wander
	 * logic.
	 */
	private static final String TRADER_TAG = "MephistoNetherTrader";
	private static final String HOME_KEY = "MephistoTraderHomeKey";
	private static final String HOME_X = "MephistoTraderHomeX";
	private static final String HOME_Y = "MephistoTraderHomeY";
	private static final String HOME_Z = "MephistoTraderHomeZ";
	private static final String WANDER_CD = "MephistoTraderWanderCD";

	private static final ResourceKey<Structure> NETHER_FORTRESS =
			ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("minecraft", "fortress"));

	private static final DustParticleOptions RED_DUST =
			new DustParticleOptions(new Vector3f(0.85F, 0.02F, 0.02F), 1.65F);

	private static final DustParticleOptions DARK_DUST =
			new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.0F), 1.35F);

	@SubscribeEvent
	public static void onEntityTick(EntityTickEvent.Post event) {
		// All spawning and movement decisions run on the server only.
		if (event.getEntity().level().isClientSide())
			return;

		// Players and Mephisto mobs take separate paths; a player returns here so neither path
		// runs twice.
		if (event.getEntity() instanceof ServerPlayer player) {
			tickPlayerNetherFortressSpawn(player);
			return;
		}

		if (event.getEntity() instanceof MobMephistoEntity mephisto) {
			tickMephistoTraderWander(mephisto);
		}
	}

	private static void tickPlayerNetherFortressSpawn(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		if (level.dimension() != Level.NETHER)
			return;

		// Each player checks on its own phase, for example at tickCount 200 and 300, but not at
		// 201.
		if ((player.tickCount % CHECK_INTERVAL_TICKS) != 0)
			return;

		BlockPos playerPos = player.blockPosition();
		BlockPos fortressCenter = findNearbyNetherFortress(level, playerPos);
		if (fortressCenter == null)
			return;

		// Squared comparison, for example 160 * 160 = 25600.
		if (fortressCenter.distSqr(playerPos) > FORTRESS_MAX_DISTANCE * FORTRESS_MAX_DISTANCE)
			return;

		trySpawnMephistoForFortress(level, playerPos, fortressCenter);
	}

	private static BlockPos findNearbyNetherFortress(ServerLevel level, BlockPos playerPos) {
		try {
			// A registry without the fortress structure yields an empty holder, and the search is
			// skipped.
			Optional<Holder.Reference<Structure>> holderOpt =
					level.registryAccess().registryOrThrow(Registries.STRUCTURE).getHolder(NETHER_FORTRESS);

			if (holderOpt.isEmpty())
				return null;

			// Returns null when no fortress is found within the chunk radius. Any exception is
			// caught below and also gives null, so a failed search only skips this check.
			Pair<BlockPos, Holder<Structure>> found =
					level.getChunkSource().getGenerator().findNearestMapStructure(
							level,
							HolderSet.direct(holderOpt.get()),
							playerPos,
							FORTRESS_SEARCH_RADIUS_CHUNKS,
							false);

			return found == null ? null : found.getFirst();
		} catch (Exception ignored) {
			return null;
		}
	}

	private static void trySpawnMephistoForFortress(ServerLevel level, BlockPos playerPos, BlockPos fortressCenter) {
		String key = makeFortressKey(level, fortressCenter);
		long now = level.getGameTime();

		// The attempt is recorded before the duplicate and space checks, so even a skipped or
		// failed attempt blocks the next one. For example, an attempt at game time 1000 blocks
		// retries until 1100.
		Long lastAttempt = LAST_SPAWN_ATTEMPT.get(key);
		if (lastAttempt != null && now - lastAttempt < CHECK_INTERVAL_TICKS)
			return;

		LAST_SPAWN_ATTEMPT.put(key, now);

		// Counts only living, tagged mobs whose stored key matches; a released trader no longer
		// counts, so a new one can appear.
		if (hasMephistoTraderForKey(level, key, fortressCenter, DUPLICATE_CHECK_RADIUS))
			return;

		// Fallbacks in order: a nether-brick floor near the player within 36 blocks, then a
		// nether-brick floor around the fortress at the player's Y within 48, then any safe floor
		// near the player, then any safe floor around the fortress.
		BlockPos spawnPos = findSafeFortressSpawnPos(level, playerPos, fortressCenter, SPAWN_RADIUS_FROM_PLAYER);
		if (spawnPos == null)
			spawnPos = findSafeFortressSpawnPos(level, fortressCenter.atY(playerPos.getY()), fortressCenter, SPAWN_RADIUS_FROM_PLAYER + 12);
		if (spawnPos == null)
			spawnPos = findSafeSpawnPos(level, playerPos, fortressCenter, SPAWN_RADIUS_FROM_PLAYER);
		if (spawnPos == null)
			spawnPos = findSafeSpawnPos(level, fortressCenter.atY(playerPos.getY()), fortressCenter, SPAWN_RADIUS_FROM_PLAYER + 12);
		if (spawnPos == null)
			return;

		// The spawn block is also stored as the home that wandering stays around.
		spawnMephistoTrader(level, spawnPos, spawnPos, key);
	}

	private static String makeFortressKey(ServerLevel level, BlockPos pos) {
		// Y is left out of the key, so the key depends only on the dimension and the X/Z the
		// structure search returns.
		return level.dimension().location() + "|minecraft:fortress|" + pos.getX() + "|" + pos.getZ();
	}

	private static boolean hasMephistoTraderForKey(ServerLevel level, String key, BlockPos pos, double radius) {
		// The box is the unit block at pos grown by radius on every side, for example 321 blocks
		// wide for radius 160.
		return !level.getEntitiesOfClass(MobMephistoEntity.class, new AABB(pos).inflate(radius),
				mob -> mob.isAlive()
						&& mob.getPersistentData().getBoolean(TRADER_TAG)
						&& key.equals(mob.getPersistentData().getString(HOME_KEY))).isEmpty();
	}

	private static BlockPos findSafeFortressSpawnPos(ServerLevel level, BlockPos center, BlockPos fortressCenter, int radius) {
		// Y window runs from 32 below the lower of the two Ys, not under the build floor + 2, up
		// to 24 above the higher, capped at 118. For example, Ys of 70 and 64 give 32..94.
		int minY = Math.max(level.getMinBuildHeight() + 2, Math.min(center.getY(), fortressCenter.getY()) - 32);
		int maxY = Math.min(118, Math.max(center.getY(), fortressCenter.getY()) + 24);
		int maxFortressSpawnDistance = 160;

		// Up to 240 random columns. Columns more than 160 blocks horizontally from the fortress
		// are skipped, and each remaining column is scanned top-down, so the highest valid block
		// wins.
		for (int i = 0; i < 240; i++) {
			// nextInt(2r + 1) - r gives an offset in [-r, r], for example -36..36 for r = 36.
			int x = center.getX() + level.random.nextInt(radius * 2 + 1) - radius;
			int z = center.getZ() + level.random.nextInt(radius * 2 + 1) - radius;

			int dx = x - fortressCenter.getX();
			int dz = z - fortressCenter.getZ();
			if (dx * dx + dz * dz > maxFortressSpawnDistance * maxFortressSpawnDistance)
				continue;

			for (int y = maxY; y >= minY; y--) {
				BlockPos pos = new BlockPos(x, y, z);
				if (isSafeFortressSpawnBlock(level, pos))
					return pos;
			}
		}

		return null;
	}

	/**
	 * Same search as the fortress version, but with 180 tries and any sturdy floor accepted.
	 */
	private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center, BlockPos fortressCenter, int radius) {
		int minY = Math.max(level.getMinBuildHeight() + 2, Math.min(center.getY(), fortressCenter.getY()) - 32);
		int maxY = Math.min(118, Math.max(center.getY(), fortressCenter.getY()) + 24);

		for (int i = 0; i < 180; i++) {
			int x = center.getX() + level.random.nextInt(radius * 2 + 1) - radius;
			int z = center.getZ() + level.random.nextInt(radius * 2 + 1) - radius;

			int dx = x - fortressCenter.getX();
			int dz = z - fortressCenter.getZ();
			if (dx * dx + dz * dz > 160 * 160)
				continue;

			for (int y = maxY; y >= minY; y--) {
				BlockPos pos = new BlockPos(x, y, z);
				if (isSafeSpawnBlock(level, pos))
					return pos;
			}
		}

		return null;
	}

	private static boolean isSafeFortressSpawnBlock(ServerLevel level, BlockPos pos) {
		if (!isSafeSpawnBlock(level, pos))
			return false;

		// Requires a nether-brick floor, tying the spawn to fortress blocks.
		return level.getBlockState(pos.below()).is(Blocks.NETHER_BRICKS);
	}

	private static boolean isSafeSpawnBlock(ServerLevel level, BlockPos pos) {
		if (!level.getWorldBorder().isWithinBounds(pos))
			return false;

		// The same 118 cap used by every search window.
		if (pos.getY() > 118)
			return false;

		// Two air blocks for the body, a sturdy top face below, and no fluid in any of the three
		// blocks.
		return level.getBlockState(pos).isAir()
				&& level.getBlockState(pos.above()).isAir()
				&& level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
				&& level.getFluidState(pos).isEmpty()
				&& level.getFluidState(pos.above()).isEmpty()
				&& level.getFluidState(pos.below()).isEmpty();
	}

	private static void spawnMephistoTrader(ServerLevel level, BlockPos pos, BlockPos home, String key) {
		// Creation can yield null, and then nothing is spawned.
		MobMephistoEntity mephisto = LostSagaItemModEntities.MOB_MEPHISTO.get().create(level);
		if (mephisto == null)
			return;

		// Centred on the block, with a random yaw.
		mephisto.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
				level.random.nextFloat() * 360.0F, 0.0F);

		// Spawned with the STRUCTURE spawn type, and made persistent so it is not despawned.
		mephisto.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
				MobSpawnType.STRUCTURE, null);
		mephisto.setPersistenceRequired();

		CompoundTag traderData = mephisto.getPersistentData();
		traderData.putBoolean(TRADER_TAG, true);
		traderData.putString(HOME_KEY, key);
		traderData.putInt(HOME_X, home.getX());
		traderData.putInt(HOME_Y, home.getY());
		traderData.putInt(HOME_Z, home.getZ());
		// Initial wander cooldown of 20..99 ticks.
		traderData.putInt(WANDER_CD, 20 + level.random.nextInt(80));
		// Clears the anger-related keys, so a new trader starts without them.
		traderData.remove("MephistoAngry");
		traderData.remove("MephistoPlayerHits");
		traderData.remove("MephistoCounterTicks");

		level.addFreshEntity(mephisto);
		spawnArrivalParticles(level, mephisto.getX(), mephisto.getY() + 0.8, mephisto.getZ());
		level.playSound(null, mephisto.blockPosition(),
				SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.8F, 0.55F);
	}

	private static void spawnArrivalParticles(ServerLevel level, double x, double y, double z) {
		// Each burst is sent to clients with a count, a spread per axis and a speed.
		level.sendParticles(ParticleTypes.POOF, x, y, z, 28, 0.55, 0.65, 0.55, 0.04);
		level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 18, 0.55, 0.65, 0.55, 0.04);
		level.sendParticles(RED_DUST, x, y, z, 34, 0.65, 0.75, 0.65, 0.03);
		level.sendParticles(DARK_DUST, x, y, z, 20, 0.55, 0.65, 0.55, 0.02);
		level.sendParticles(ParticleTypes.FLAME, x, y, z, 10, 0.45, 0.45, 0.45, 0.035);
	}

	private static void tickMephistoTraderWander(MobMephistoEntity mephisto) {
		if (!(mephisto.level() instanceof ServerLevel level))
			return;

		CompoundTag data = mephisto.getPersistentData();
		if (!data.getBoolean(TRADER_TAG))
			return;

		// Once angry or attacking, home-wandering ends.
		if (data.getBoolean("MephistoAngry") || mephisto.getTarget() != null)
			return;

		// getInt yields 0 for any absent key.
		BlockPos home = new BlockPos(data.getInt(HOME_X), data.getInt(HOME_Y), data.getInt(HOME_Z));

		double distHome = mephisto.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
		// Releasing removes the trader keys, so this mob stops wandering and no longer blocks a
		// new trader for its fortress.
		if (distHome > FORGET_HOME_DISTANCE * FORGET_HOME_DISTANCE) {
			releaseMephistoFromFortress(mephisto);
			return;
		}

		// Counts down by one per tick; a move decision is made only when the cooldown reaches
		// zero.
		int cd = data.getInt(WANDER_CD);
		if (cd > 0) {
			data.putInt(WANDER_CD, cd - 1);
			return;
		}

		ServerPlayer nearest = findNearestPlayer(level, mephisto, FOLLOW_PLAYER_RADIUS);

		// Mostly wander around the fortress, but sometimes look toward / approach the player.
		if (nearest != null && level.random.nextInt(3) == 0) {
			mephisto.getLookControl().setLookAt(nearest, 30.0F, 30.0F);
			// 16 is 4 blocks squared, so the mob stops approaching once it is that close.
			if (mephisto.distanceToSqr(nearest) > 16.0D) {
				mephisto.getNavigation().moveTo(nearest, 0.70D);
			}
		} else if (mephisto.getNavigation().isDone() || level.random.nextInt(4) == 0) {
			BlockPos wanderPos = findPatrolPos(level, home, mephisto.blockPosition(), WANDER_RADIUS, WANDER_STEP_RADIUS);
			if (wanderPos != null) {
				mephisto.getNavigation().moveTo(wanderPos.getX() + 0.5, wanderPos.getY(), wanderPos.getZ() + 0.5, 0.65D);
			}
		}

		// Reset to 60..149 ticks whichever branch ran, even if no target was found.
		data.putInt(WANDER_CD, WANDER_COOLDOWN_MIN + level.random.nextInt(WANDER_COOLDOWN_RANDOM));
	}

	private static ServerPlayer findNearestPlayer(ServerLevel level, MobMephistoEntity mephisto, double radius) {
		// Keeps living non-spectators within the squared radius, then takes the closest; null if
		// none qualify.
		List<ServerPlayer> players = level.getPlayers(candidate -> candidate.isAlive()
				&& !candidate.isSpectator()
				&& candidate.distanceToSqr(mephisto) <= radius * radius);

		ServerPlayer best = null;
		double bestDist = Double.MAX_VALUE;
		for (ServerPlayer player : players) {
			double dist = player.distanceToSqr(mephisto);
			if (dist < bestDist) {
				bestDist = dist;
				best = player;
			}
		}
		return best;
	}

	/**
	 * Up to 96 random steps of at most 14 blocks from the current position, kept within 28 blocks
	 * of home horizontally. Each step scans from 8 above to 10 below the current Y, capped at 118.
	 */
	private static BlockPos findPatrolPos(ServerLevel level, BlockPos home, BlockPos current, int homeRadius, int stepRadius) {
		int homeRadiusSq = homeRadius * homeRadius;

		for (int i = 0; i < 96; i++) {
			int x = current.getX() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;
			int z = current.getZ() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;

			int dx = x - home.getX();
			int dz = z - home.getZ();
			if (dx * dx + dz * dz > homeRadiusSq)
				continue;

			int maxY = Math.min(118, current.getY() + 8);
			int minY = Math.max(level.getMinBuildHeight() + 2, current.getY() - 10);
			for (int y = maxY; y >= minY; y--) {
				BlockPos pos = new BlockPos(x, y, z);
				if (isSafeSpawnBlock(level, pos))
					return pos;
			}
		}
		return null;
	}

	/**
	 * Removes every key the spawner wrote except the anger keys, and stops any current path.
	 */
	private static void releaseMephistoFromFortress(MobMephistoEntity mephisto) {
		CompoundTag data = mephisto.getPersistentData();
		data.remove(TRADER_TAG);
		data.remove(HOME_KEY);
		data.remove(HOME_X);
		data.remove(HOME_Y);
		data.remove(HOME_Z);
		data.remove(WANDER_CD);
		mephisto.getNavigation().stop();
	}
}
