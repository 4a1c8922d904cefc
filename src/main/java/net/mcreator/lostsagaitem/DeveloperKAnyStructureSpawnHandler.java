/*
 * Spawns a single guard Developer K near villages that players approach and keeps it patrolling
 * around its spawn point. Every server-side entity tick is routed here: each player searches for a
 * village within 128 blocks once every 100 of its own ticks, and each Developer K carrying the
 * guard tag runs a wander step. Spawn attempts per village key are throttled by game time through
 * the shared LAST_SPAWN_ATTEMPT map. An attempt is skipped if a living guard with the same key is
 * within 128 blocks; otherwise the entity is placed at a random safe spot within 28 blocks of the
 * village center. A guard that ends up more than 96 blocks from home loses its guard tags.
 */
package net.mcreator.lostsagaitem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(
   modid = "lost_saga_item",
   bus = EventBusSubscriber.Bus.GAME
)
public class DeveloperKAnyStructureSpawnHandler {
   /**
    * Game time of the last spawn attempt, keyed by makeVillageKey, so attempts from several
    * players near one village share one throttle; entries record attempts, not successes.
    */
   private static final Map<String, Long> LAST_SPAWN_ATTEMPT = new ConcurrentHashMap<>();
   private static final int CHECK_INTERVAL_TICKS = 100;
   /**
    * Passed to findNearestMapStructure as its search radius in chunks.
    */
   private static final int VILLAGE_SEARCH_RADIUS_CHUNKS = 8;
   private static final int SPAWN_RADIUS = 28;
   private static final int DUPLICATE_CHECK_RADIUS = 128;
   private static final int WANDER_RADIUS = 18;
   private static final int WANDER_STEP_RADIUS = 10;
   private static final int FORGET_HOME_DISTANCE = 96;
   /**
    * After each patrol decision, the cooldown is 60 plus a random 0..79, giving 60 to 139 ticks.
    */
   private static final int WANDER_COOLDOWN_MIN = 60;
   private static final int WANDER_COOLDOWN_RANDOM = 80;
   private static final String DEVK_GUARD_TAG = "DeveloperKVillageGuard";
   private static final String DEVK_HOME_KEY = "DeveloperKHomeKey";
   private static final String DEVK_HOME_X = "DeveloperKHomeX";
   private static final String DEVK_HOME_Y = "DeveloperKHomeY";
   private static final String DEVK_HOME_Z = "DeveloperKHomeZ";
   private static final String DEVK_WANDER_CD = "DeveloperKWanderCD";

   @SubscribeEvent
   public static void onEntityTick(EntityTickEvent.Post event) {
      if (!event.getEntity().level().isClientSide()) {
         if (event.getEntity() instanceof ServerPlayer player) {
            tickPlayerVillageSpawn(player);
         } else if (event.getEntity() instanceof DeveloperKEntity devk) {
            tickDeveloperKWander(devk);
         }
      }
   }

   private static void tickPlayerVillageSpawn(ServerPlayer player) {
      ServerLevel level = player.serverLevel();
      // tickCount belongs to each player, so every player checks on its own 100-tick schedule; the
      // game-time throttle below keeps several players from repeating attempts on one village.
      if (player.tickCount % CHECK_INTERVAL_TICKS == 0) {
         BlockPos playerPos = player.blockPosition();
         BlockPos villageCenter = findNearbyVillage(level, playerPos);
         if (villageCenter != null) {
            trySpawnDeveloperKForVillage(level, villageCenter);
         }
      }
   }

   // Nearest village within 128 blocks of the player, or null
   private static BlockPos findNearbyVillage(ServerLevel level, BlockPos playerPos) {
      BlockPos villageCenter = level.findNearestMapStructure(StructureTags.VILLAGE, playerPos, VILLAGE_SEARCH_RADIUS_CHUNKS, false);
      if (villageCenter == null) {
         return null;
      } else {
         return villageCenter.distSqr(playerPos) > 16384.0 ? null : villageCenter;
      }
   }

   private static void trySpawnDeveloperKForVillage(ServerLevel level, BlockPos villageCenter) {
      String key = makeVillageKey(level, villageCenter);
      long now = level.getGameTime();
      Long lastAttempt = LAST_SPAWN_ATTEMPT.get(key);
      // The timestamp is stored before the checks, so even a failed search for a spawn position
      // waits the full 100 ticks before the next try.
      if (lastAttempt == null || now - lastAttempt >= CHECK_INTERVAL_TICKS) {
         LAST_SPAWN_ATTEMPT.put(key, now);
         if (!hasDeveloperKForKey(level, key, villageCenter, DUPLICATE_CHECK_RADIUS)) {
            BlockPos spawnPos = findSafeSpawnPos(level, villageCenter, SPAWN_RADIUS);
            if (spawnPos != null) {
               spawnDeveloperK(level, spawnPos, spawnPos, key);
            }
         }
      }
   }

   // Identifies a village by dimension and 64-block area
   private static String makeVillageKey(ServerLevel level, BlockPos pos) {
      // The arithmetic shift floor-divides by 64, so x = 63 gives 0, x = 64 gives 1 and x = -1
      // gives -1; the key also contains the dimension id.
      int areaX = pos.getX() >> 6;
      int areaZ = pos.getZ() >> 6;
      return level.dimension().location() + "|minecraft:village|" + areaX + "|" + areaZ;
   }

   private static boolean hasDeveloperKForKey(ServerLevel level, String key, BlockPos pos, double radius) {
      // The box is the village center block grown by 128 on every axis. Only living guards whose
      // stored key matches are counted, so a released or untagged Developer K nearby does not
      // block a spawn.
      return !level.getEntitiesOfClass(
            DeveloperKEntity.class,
            new AABB(pos).inflate(radius),
            devk -> devk.isAlive() && devk.getPersistentData().getBoolean(DEVK_GUARD_TAG) && key.equals(devk.getPersistentData().getString(DEVK_HOME_KEY))
         )
         .isEmpty();
   }

   private static BlockPos findSafeSpawnPos(ServerLevel level, BlockPos center, int radius) {
      // Up to 96 random columns within ±28 blocks of the center are tried. In each one, the
      // heightmap surface and up to 4 blocks above it are checked before up to 4 blocks below.
      // Null means every try failed, and the attempt is dropped.
      for (int i = 0; i < 96; i++) {
         int x = center.getX() + level.random.nextInt(radius * 2 + 1) - radius;
         int z = center.getZ() + level.random.nextInt(radius * 2 + 1) - radius;
         BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, center.getY(), z));

         for (int dy = 0; dy <= 4; dy++) {
            BlockPos pos = surface.above(dy);
            if (isSafeSpawnBlock(level, pos)) {
               return pos;
            }
         }

         for (int dy = 1; dy <= 4; dy++) {
            BlockPos pos = surface.below(dy);
            if (isSafeSpawnBlock(level, pos)) {
               return pos;
            }
         }
      }

      return null;
   }

   // Picks a safe spot near the current position that stays within homeRadius of home
   private static BlockPos findPatrolPos(ServerLevel level, BlockPos home, BlockPos current, int homeRadius, int stepRadius) {
      // Candidates come from a square of ±stepRadius around current but must lie within a
      // horizontal circle of homeRadius around home. Example with home at (0, 0) and radius 18:
      // (15, 12) gives 225 + 144 = 369 > 324 and is rejected, while (10, 12) gives 244 and is
      // kept.
      int homeRadiusSq = homeRadius * homeRadius;

      for (int i = 0; i < 80; i++) {
         int x = current.getX() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;
         int z = current.getZ() + level.random.nextInt(stepRadius * 2 + 1) - stepRadius;
         int dx = x - home.getX();
         int dz = z - home.getZ();
         if (dx * dx + dz * dz <= homeRadiusSq) {
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, home.getY(), z));

            // Patrol positions are searched 3 blocks up and down instead of 4; after 80 tries
            // without a hit, the method returns null.
            for (int dy = 0; dy <= 3; dy++) {
               BlockPos pos = surface.above(dy);
               if (isSafeSpawnBlock(level, pos)) {
                  return pos;
               }
            }

            for (int dy = 1; dy <= 3; dy++) {
               BlockPos pos = surface.below(dy);
               if (isSafeSpawnBlock(level, pos)) {
                  return pos;
               }
            }
         }
      }

      return null;
   }

   private static boolean isSafeSpawnBlock(ServerLevel level, BlockPos pos) {
      if (!level.getWorldBorder().isWithinBounds(pos)) {
         return false;
      } else {
         // A spot is safe when it lies inside the world border, it and the block above are air
         // (room for a two-block-tall body), the block below has a sturdy top face, and neither it
         // nor the floor holds fluid.
         return !level.getBlockState(pos).isAir()
            ? false
            : level.getBlockState(pos.above()).isAir()
               && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
               && level.getFluidState(pos).isEmpty()
               && level.getFluidState(pos.below()).isEmpty();
      }
   }

   private static void spawnDeveloperK(ServerLevel level, BlockPos pos, BlockPos home, String key) {
      DeveloperKEntity devk = LostSagaItemModEntities.DEVELOPER_K.get().create(level);
      if (devk != null) {
         // The entity is centered on the block with a random yaw; the caller passes the same
         // position as home, so the guard's home is where it first stands.
         devk.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
         devk.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
         // Persistence keeps it from despawning like an ordinary mob. Two sets of home data are
         // written: integer keys used by this handler, and DevKHome doubles at the block center.
         // The first wander happens after 20 to 79 ticks.
         devk.setPersistenceRequired();
         devk.getPersistentData().putBoolean(DEVK_GUARD_TAG, true);
         devk.getPersistentData().putString(DEVK_HOME_KEY, key);
         devk.getPersistentData().putInt(DEVK_HOME_X, home.getX());
         devk.getPersistentData().putInt(DEVK_HOME_Y, home.getY());
         devk.getPersistentData().putInt(DEVK_HOME_Z, home.getZ());
         devk.getPersistentData().putInt(DEVK_WANDER_CD, 20 + level.random.nextInt(60));
         devk.getPersistentData().putBoolean("DevKHomeSaved", true);
         devk.getPersistentData().putDouble("DevKHomeX", home.getX() + 0.5);
         devk.getPersistentData().putDouble("DevKHomeY", home.getY());
         devk.getPersistentData().putDouble("DevKHomeZ", home.getZ() + 0.5);
         level.addFreshEntity(devk);
      }
   }

   private static void tickDeveloperKWander(DeveloperKEntity devk) {
      if (devk.level() instanceof ServerLevel level) {
         CompoundTag data = devk.getPersistentData();
         if (data.getBoolean(DEVK_GUARD_TAG)) {
            BlockPos home = new BlockPos(data.getInt(DEVK_HOME_X), data.getInt(DEVK_HOME_Y), data.getInt(DEVK_HOME_Z));
            // Squared distance to the home block's center, compared against 96 squared.
            double distHome = devk.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
            // More than 96 blocks from home: stop guarding the village
            if (distHome > 9216.0) {
               releaseDeveloperKFromVillage(devk);
            } else {
               int cd = data.getInt(DEVK_WANDER_CD);
               if (cd > 0) {
                  data.putInt(DEVK_WANDER_CD, cd - 1);
               } else {
                  // When the cooldown runs out, a new patrol point is chosen if the current path
                  // is finished, or otherwise with a 1-in-4 chance; 0.65 is the speed passed to
                  // navigation, and the cooldown is reset even when no point was found.
                  if (devk.getNavigation().isDone() || level.random.nextInt(4) == 0) {
                     BlockPos current = devk.blockPosition();
                     BlockPos wanderPos = findPatrolPos(level, home, current, WANDER_RADIUS, WANDER_STEP_RADIUS);
                     if (wanderPos != null) {
                        devk.getNavigation().moveTo(wanderPos.getX() + 0.5, wanderPos.getY(), wanderPos.getZ() + 0.5, 0.65);
                     }
                  }

                  data.putInt(DEVK_WANDER_CD, WANDER_COOLDOWN_MIN + level.random.nextInt(WANDER_COOLDOWN_RANDOM));
               }
            }
         }
      }
   }

   private static void releaseDeveloperKFromVillage(DeveloperKEntity devk) {
      CompoundTag data = devk.getPersistentData();
      // Removing the guard tag stops further wander ticks for this entity and makes
      // hasDeveloperKForKey ignore it, so the village can receive a new guard. The current
      // position becomes the saved DevKHome point before navigation is stopped.
      data.remove(DEVK_GUARD_TAG);
      data.remove(DEVK_HOME_KEY);
      data.remove(DEVK_HOME_X);
      data.remove(DEVK_HOME_Y);
      data.remove(DEVK_HOME_Z);
      data.remove(DEVK_WANDER_CD);
      data.putBoolean("DevKHomeSaved", true);
      data.putDouble("DevKHomeX", devk.getX());
      data.putDouble("DevKHomeY", devk.getY());
      data.putDouble("DevKHomeZ", devk.getZ());
      devk.getNavigation().stop();
   }
}
