/*
 * Spawns a guard maid near villages, pillager outposts, woodland mansions and trial chambers, then
 * keeps each guard maid wandering around its home on the server. Every 100 ticks of its own, each
 * player searches for each structure type within 128 blocks. A find goes to
 * trySpawnMaidForStructure, which throttles by structure key, skips the spawn if a live guard maid
 * with that key is within range, rolls the chance once, picks a position and spawns. The two
 * static maps share that key and live only in memory. Maid ticks read the home and cooldown that
 * spawnMaid wrote into the entity's persistent data.
 */
package net.mcreator.lostsagaitem;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.entity.MobMaidEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class MaidAnyStructureSpawnHandler {

    /**
     * Game time of the last attempt per structure key, so several players near one structure
     * trigger at most one attempt per interval.
     */
    private static final Map<String, Long> LAST_SPAWN_ATTEMPT = new ConcurrentHashMap<>();
    // Remembers the one-time roll per structure so a failed chance is not re-rolled later
    private static final Map<String, Boolean> MAID_SPAWN_DECISION = new ConcurrentHashMap<>();

    /**
     * Used both as the per-player search period and as the per-key retry throttle.
     */
    private static final int CHECK_INTERVAL_TICKS = 100;
    /**
     * Chunk radius handed to the structure search; results beyond 128 blocks are dropped
     * afterwards anyway.
     */
    private static final int STRUCTURE_SEARCH_RADIUS_CHUNKS = 8;
    /**
     * Half-width of the square around the structure center in which surface spawn columns are
     * sampled.
     */
    private static final int SPAWN_RADIUS = 28;
    /**
     * The 1x1x1 box at the center is inflated by this much on each side, giving a 257-block cube
     * for the duplicate check.
     */
    private static final int DUPLICATE_CHECK_RADIUS = 128;

    /**
     * Horizontal and vertical half-extents of the underground search used only for trial chambers.
     */
    private static final int TRIAL_INSIDE_RADIUS = 36;
    private static final int TRIAL_INSIDE_Y_RADIUS = 28;

    private static final int WANDER_RADIUS = 18;
    private static final int WANDER_STEP_RADIUS = 10;
    /**
     * Squared against the maid's distance from home; past 96 blocks the maid is released from its
     * structure.
     */
    private static final int FORGET_HOME_DISTANCE = 96;
    /**
     * A new wander cooldown is 60 plus 0..79, so 60 to 139 ticks.
     */
    private static final int WANDER_COOLDOWN_MIN = 60;
    private static final int WANDER_COOLDOWN_RANDOM = 80;

    private static final float CHANCE_VILLAGE = 0.80F;
    private static final float CHANCE_PILLAGER_OUTPOST = 1.00F;
    private static final float CHANCE_WOODLAND_MANSION = 1.00F;
    private static final float CHANCE_TRIAL_CHAMBER = 0.80F;

    /**
     * Keys into the entity's persistent NBT data; the guard flag and the home key together mark a
     * maid as belonging to a structure.
     */
    private static final String MAID_GUARD_TAG = "MaidVillageGuard";
    private static final String MAID_HOME_KEY = "MaidHomeKey";
    private static final String MAID_HOME_X = "MaidHomeX";
    private static final String MAID_HOME_Y = "MaidHomeY";
    private static final String MAID_HOME_Z = "MaidHomeZ";
    private static final String MAID_WANDER_CD = "MaidWanderCD";

    /**
     * The id becomes part of the structure key, and insideOnly switches the position search from
     * surface columns to enclosed underground space.
     */
    private enum SpawnArea {
        VILLAGE("village", CHANCE_VILLAGE, false),
        PILLAGER_OUTPOST("pillager_outpost", CHANCE_PILLAGER_OUTPOST, false),
        WOODLAND_MANSION("woodland_mansion", CHANCE_WOODLAND_MANSION, false),
        TRIAL_CHAMBER("trial_chambers", CHANCE_TRIAL_CHAMBER, true);

        final String id;
        final float chance;
        final boolean insideOnly;

        SpawnArea(String id, float chance, boolean insideOnly) {
            this.id = id;
            this.chance = chance;
            this.insideOnly = insideOnly;
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Skipped on the client so that spawning and navigation run only on the server.
        if (event.getEntity().level().isClientSide())
            return;

        if (event.getEntity() instanceof ServerPlayer player) {
            tickPlayerStructureSpawn(player);
            return;
        }

        if (event.getEntity() instanceof MobMaidEntity maid) {
            tickMaidWander(maid);
        }
    }

    private static void tickPlayerStructureSpawn(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Each player uses its own tickCount, so players run their checks at different moments.
        if (player.tickCount % CHECK_INTERVAL_TICKS != 0)
            return;

        BlockPos playerPos = player.blockPosition();

        // Each structure type is searched on its own, so a player near two structures can start
        // two attempts in the same check.
        BlockPos villageCenter = findNearbyVillage(level, playerPos);
        if (villageCenter != null) {
            trySpawnMaidForStructure(level, villageCenter, SpawnArea.VILLAGE);
        }

        BlockPos outpostCenter = findNearbyStructureById(level, playerPos, "minecraft:pillager_outpost");
        if (outpostCenter != null) {
            trySpawnMaidForStructure(level, outpostCenter, SpawnArea.PILLAGER_OUTPOST);
        }

        BlockPos mansionCenter = findNearbyStructureById(level, playerPos, "minecraft:mansion");
        if (mansionCenter != null) {
            trySpawnMaidForStructure(level, mansionCenter, SpawnArea.WOODLAND_MANSION);
        }

        BlockPos trialCenter = findNearbyStructureById(level, playerPos, "minecraft:trial_chambers");
        if (trialCenter != null) {
            trySpawnMaidForStructure(level, trialCenter, SpawnArea.TRIAL_CHAMBER);
        }
    }

    private static BlockPos findNearbyVillage(ServerLevel level, BlockPos playerPos) {
        BlockPos villageCenter = level.findNearestMapStructure(StructureTags.VILLAGE, playerPos,
                STRUCTURE_SEARCH_RADIUS_CHUNKS, false);
        if (villageCenter == null)
            return null;

        // Squared distances are compared, so the limit is 128 blocks straight-line from the
        // player.
        if (villageCenter.distSqr(playerPos) > 128.0D * 128.0D) {
            return null;
        }

        return villageCenter;
    }

    /**
     * Resolves the id to a registry holder and wraps it in a single-element set so the generator's
     * nearest-structure search can be used for one structure. Any exception, including a bad id,
     * results in null, so that structure type is simply skipped.
     */
    private static BlockPos findNearbyStructureById(ServerLevel level, BlockPos playerPos, String structureId) {
        try {
            ResourceLocation id = ResourceLocation.parse(structureId);
            ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, id);
            Optional<Holder.Reference<Structure>> holderOpt = level.registryAccess()
                    .registryOrThrow(Registries.STRUCTURE)
                    .getHolder(key);
            if (holderOpt.isEmpty())
                return null;

            HolderSet<Structure> holderSet = HolderSet.direct(holderOpt.get());
            Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                    .findNearestMapStructure(level, holderSet, playerPos, STRUCTURE_SEARCH_RADIUS_CHUNKS, false);
            if (found == null || found.getFirst() == null)
                return null;

            BlockPos center = found.getFirst();
            if (center.distSqr(playerPos) > 128.0D * 128.0D)
                return null;
            return center;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The timestamp is stored before the duplicate check and the roll, so every attempt, even one
     * that ends early, blocks the key for the next 100 ticks. The duplicate check comes before the
     * roll, so a key that still has a live guard never rolls.
     */
    private static void trySpawnMaidForStructure(ServerLevel level, BlockPos structureCenter, SpawnArea area) {
        String key = makeStructureKey(level, structureCenter, area);
        long now = level.getGameTime();

        Long lastAttempt = LAST_SPAWN_ATTEMPT.get(key);
        if (lastAttempt != null && now - lastAttempt < CHECK_INTERVAL_TICKS)
            return;
        LAST_SPAWN_ATTEMPT.put(key, now);

        if (hasMaidForKey(level, key, structureCenter, DUPLICATE_CHECK_RADIUS))
            return;

        // The roll is kept in memory for the life of the server: at 0.80 chance, a key that rolls
        // false gets no maid until the map is cleared by a restart.
        Boolean spawnDecision = MAID_SPAWN_DECISION.get(key);
        if (spawnDecision == null) {
            spawnDecision = area.chance >= 1.0F || level.random.nextFloat() < area.chance;
            MAID_SPAWN_DECISION.put(key, spawnDecision);
        }
        if (!spawnDecision)
            return;

        BlockPos spawnPos = area.insideOnly
                ? findTrialChamberInsideSpawnPos(level, structureCenter, TRIAL_INSIDE_RADIUS, TRIAL_INSIDE_Y_RADIUS)
                : findSafeSurfaceSpawnPos(level, structureCenter, SPAWN_RADIUS);

        if (spawnPos == null)
            return;

        // The spawn position also becomes the maid's home, so she wanders around where she
        // appeared rather than around the structure center.
        spawnMaid(level, spawnPos, spawnPos, key);
    }

    private static String makeStructureKey(ServerLevel level, BlockPos pos, SpawnArea area) {
        // Bucket the structure position into a 64x32x64 grid so nearby lookups map to the same key
        int areaX = pos.getX() >> 6;
        int areaY = pos.getY() >> 5;
        int areaZ = pos.getZ() >> 6;
        return level.dimension().location() + "|minecraft:" + area.id + "|" + areaX + "|" + areaY + "|" + areaZ;
    }

    /**
     * A maid counts only if she is alive, still carries the guard flag and has this exact home
     * key, so released maids do not block a new spawn.
     */
    private static boolean hasMaidForKey(ServerLevel level, String key, BlockPos pos, double radius) {
        return !level.getEntitiesOfClass(MobMaidEntity.class, new AABB(pos).inflate(radius),
                maid -> maid.isAlive()
                        && maid.getPersistentData().getBoolean(MAID_GUARD_TAG)
                        && key.equals(maid.getPersistentData().getString(MAID_HOME_KEY)))
                .isEmpty();
    }

    /**
     * Samples up to 96 random columns in a square 57 blocks wide for radius 28. It takes the
     * heightmap surface and tests 0..4 blocks above it first, then 1..4 below. It returns null
     * when every sample fails.
     */
    private static BlockPos findSafeSurfaceSpawnPos(ServerLevel level, BlockPos center, int radius) {
        for (int i = 0; i < 96; i++) {
            int x = center.getX() + level.random.nextInt(radius * 2 + 1) - radius;
            int z = center.getZ() + level.random.nextInt(radius * 2 + 1) - radius;

            BlockPos surface = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, center.getY(), z));

            for (int dy = 0; dy <= 4; dy++) {
                BlockPos pos = surface.above(dy);
                if (isSafeSpawnBlock(level, pos))
                    return pos;
            }

            for (int dy = 1; dy <= 4; dy++) {
                BlockPos pos = surface.below(dy);
                if (isSafeSpawnBlock(level, pos))
                    return pos;
            }
        }
        return null;
    }

    /**
     * The y range is clamped to the build height, leaving two blocks above the floor and three
     * below the ceiling; e.g. center y=-40 in a world whose minimum is -64 gives
     * minY=max(-62,-68)=-62 and maxY=-12. Up to 320 random samples come first, then a sweep every
     * third block, layer by layer. Requiring no sky view keeps the spot enclosed.
     */
    private static BlockPos findTrialChamberInsideSpawnPos(ServerLevel level, BlockPos center, int radius, int yRadius) {
        int minY = Math.max(level.getMinBuildHeight() + 2, center.getY() - yRadius);
        int maxY = Math.min(level.getMaxBuildHeight() - 3, center.getY() + yRadius);
        for (int i = 0; i < 320; i++) {
            int x = center.getX() + level.random.nextInt(radius * 2 + 1) - radius;
            // Math.max(1, ...) keeps nextInt's bound positive if clamping makes maxY smaller than
            // minY; in that case y is minY and the grid sweep below does not run.
            int y = minY + level.random.nextInt(Math.max(1, maxY - minY + 1));
            int z = center.getZ() + level.random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = new BlockPos(x, y, z);
            if (isSafeSpawnBlock(level, pos) && !level.canSeeSky(pos)) {
                return pos;
            }
        }

        for (int y = minY; y <= maxY; y++) {
            for (int dx = -radius; dx <= radius; dx += 3) {
                for (int dz = -radius; dz <= radius; dz += 3) {
                    BlockPos pos = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                    if (isSafeSpawnBlock(level, pos) && !level.canSeeSky(pos)) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each candidate lies within stepRadius of the current position but must stay inside a circle
     * of homeRadius around home. With home x=0 and a candidate at x=25, z=0, 625 > 324 rejects it.
     * Surviving columns are checked 0..3 above, then 1..3 below.
     */
    private static BlockPos findPatrolPos(ServerLevel level, BlockPos home, BlockPos current, int homeRadius, int stepRadius) {
        int homeRadiusSq = homeRadius * homeRadius;
        // A home with no open sky above it is underground, so targets are searched around its height.
        boolean underground = !level.canSeeSky(home);
        for (int i = 0; i < 80; i++) {
            int x = current.getX() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;
            int z = current.getZ() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;
            int dx = x - home.getX();
            int dz = z - home.getZ();
            if (dx * dx + dz * dz > homeRadiusSq)
                continue;

            BlockPos surface = underground
                    ? new BlockPos(x, home.getY(), z)
                    : level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, home.getY(), z));
            for (int dy = 0; dy <= 3; dy++) {
                BlockPos pos = surface.above(dy);
                if (isSafeSpawnBlock(level, pos))
                    return pos;
            }
            for (int dy = 1; dy <= 3; dy++) {
                BlockPos pos = surface.below(dy);
                if (isSafeSpawnBlock(level, pos))
                    return pos;
            }
        }
        return null;
    }

    private static boolean isSafeSpawnBlock(ServerLevel level, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos))
            return false;

        // Requires air at the feet and head, a block below with a sturdy top face, and no fluid at
        // the feet or in the block below.
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.below()).isEmpty();
    }

    /**
     * The entity is placed at the block center with a random yaw and marked persistent so it is
     * not despawned. Its guard data is written before addFreshEntity adds it to the world. The
     * first wander target comes after 20 to 79 ticks.
     */
    private static void spawnMaid(ServerLevel level, BlockPos pos, BlockPos home, String key) {
        MobMaidEntity maid = LostSagaItemModEntities.MOB_MAID.get().create(level);
        if (maid == null)
            return;

        maid.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                level.random.nextFloat() * 360.0F, 0.0F);
        maid.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        maid.setPersistenceRequired();

        CompoundTag data = maid.getPersistentData();
        data.putBoolean(MAID_GUARD_TAG, true);
        data.putString(MAID_HOME_KEY, key);
        data.putInt(MAID_HOME_X, home.getX());
        data.putInt(MAID_HOME_Y, home.getY());
        data.putInt(MAID_HOME_Z, home.getZ());
        data.putInt(MAID_WANDER_CD, 20 + level.random.nextInt(60));

        level.addFreshEntity(maid);
    }

    /**
     * Runs on every tick for every maid, but acts only on guard maids.
     */
    private static void tickMaidWander(MobMaidEntity maid) {
        if (!(maid.level() instanceof ServerLevel level))
            return;

        CompoundTag data = maid.getPersistentData();
        if (!data.getBoolean(MAID_GUARD_TAG))
            return;

        BlockPos home = new BlockPos(
                data.getInt(MAID_HOME_X),
                data.getInt(MAID_HOME_Y),
                data.getInt(MAID_HOME_Z));

        double distHome = maid.distanceToSqr(home.getX() + 0.5D, home.getY(), home.getZ() + 0.5D);
        if (distHome > (double) FORGET_HOME_DISTANCE * FORGET_HOME_DISTANCE) {
            releaseMaidFromStructure(maid);
            return;
        }

        int cd = data.getInt(MAID_WANDER_CD);
        // The cooldown drops by one each tick, so a new target is chosen at most once per
        // cooldown.
        if (cd > 0) {
            data.putInt(MAID_WANDER_CD, cd - 1);
            return;
        }

        // A new target is chosen when the previous path is finished, or on a 1-in-4 chance even
        // mid-path, so patrols change direction now and then.
        if (maid.getNavigation().isDone() || level.random.nextInt(4) == 0) {
            BlockPos current = maid.blockPosition();
            BlockPos wanderPos = findPatrolPos(level, home, current, WANDER_RADIUS, WANDER_STEP_RADIUS);
            if (wanderPos != null) {
                maid.getNavigation().moveTo(
                        wanderPos.getX() + 0.5D,
                        wanderPos.getY(),
                        wanderPos.getZ() + 0.5D,
                        0.65D);
            }
        }

        // The cooldown is reset even when no patrol position was found, so a failed search waits
        // the full delay.
        data.putInt(MAID_WANDER_CD, WANDER_COOLDOWN_MIN + level.random.nextInt(WANDER_COOLDOWN_RANDOM));
    }

    /**
     * Removing every guard key makes hasMaidForKey ignore this maid, so the structure can get a
     * new guard on a later attempt, and tickMaidWander stops handling her.
     */
    private static void releaseMaidFromStructure(MobMaidEntity maid) {
        CompoundTag data = maid.getPersistentData();
        data.remove(MAID_GUARD_TAG);
        data.remove(MAID_HOME_KEY);
        data.remove(MAID_HOME_X);
        data.remove(MAID_HOME_Y);
        data.remove(MAID_HOME_Z);
        data.remove(MAID_WANDER_CD);
        maid.getNavigation().stop();
    }
}
