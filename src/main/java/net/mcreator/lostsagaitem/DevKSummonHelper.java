/*
 * Shared helpers for creatures summoned by a Developer K boss: mark writes persistent-data tags
 * onto a summon (owner UUID, lifetime, damage, boss level, optional locked target), and the other
 * methods read those tags back. Per-tick code can call tickLifeOrDiscard to count the lifetime
 * down and targetFor to pick a target, which filters candidates through canDevKSummonHit.
 * isDevKAlly and canDevKSummonHit both recognise the boss, its marked summons and several other
 * boolean DevK tags. cleanupForDevK discards nearby entities whose tags tie them to a given boss,
 * whether they were marked here or carry other owner keys.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;

public final class DevKSummonHelper {
   /**
    * Keys written into each summon's persistent data by mark; isDevKSummon, tickLifeOrDiscard,
    * targetFor and cleanupForDevK read them back.
    */
   public static final String TAG_DEVK_SUMMON = "LS_DevKSummon";
   public static final String TAG_DEVK_UUID = "LS_DevKUUID";
   public static final String TAG_TARGET_ID = "LS_DevKTargetId";
   public static final String TAG_LIFE = "LS_SummonLife";
   public static final String TAG_DAMAGE = "LS_SummonDamage";
   public static final String TAG_LEVEL = "LS_SummonLevel";

   private DevKSummonHelper() {
   }

   // Linear interpolation between min and max over levels 1..100
   public static int scaleInt(int level, int min, int max) {
      // The level is clamped to 1..100 first, so level 0 gives min and level 150 gives max.
      // Example: scaleInt(50, 10, 109) gives 10 + 49 * 99 / 99 = 59; the division is done in float
      // and the sum is then rounded.
      int safe = Math.max(1, Math.min(100, level));
      return Math.round(min + ((safe - 1) * (max - min)) / 99.0F);
   }

   /**
    * Same clamped interpolation without rounding; for example scaleFloat(100, 0.5F, 2.0F) returns
    * 2.0F, and level 1 returns min.
    */
   public static float scaleFloat(int level, float min, float max) {
      int safe = Math.max(1, Math.min(100, level));
      return min + (safe - 1) * (max - min) / 99.0F;
   }

   /**
    * Does nothing unless both summon and devk are non-null. The lifetime is stored as at least 1
    * tick, and the target is saved by its numeric entity id only if it is alive, so targetFor can
    * resolve it through the level later.
    */
   public static void mark(Entity summon, DeveloperKEntity devk, LivingEntity target, int lifeTicks, float damage) {
      if (summon != null && devk != null) {
         CompoundTag data = summon.getPersistentData();
         data.putBoolean(TAG_DEVK_SUMMON, true);
         data.putUUID(TAG_DEVK_UUID, devk.getUUID());
         data.putString("LS_SummonFaction", "DEVK");
         data.putInt(TAG_LIFE, Math.max(1, lifeTicks));
         data.putFloat(TAG_DAMAGE, damage);
         data.putInt(TAG_LEVEL, DeveloperKBossLevelHandler.getLevel(devk));
         if (target != null && target.isAlive()) {
            data.putInt(TAG_TARGET_ID, target.getId());
         }

         // Drop any player-owner tags so the summon is not treated as a player's
         data.remove("OwnerUUID");
         data.remove("SummonMasterUUID");
         data.remove("MasterUUID");
         data.remove("SkillOwnerUUID");
         data.remove("CasterUUID");
         data.remove("SummonerUUID");
         data.remove("LS_OwnerUUID");
         data.remove("LostSagaOwnerUUID");
      }
   }

   public static boolean isDevKSummon(Entity entity) {
      return entity != null && entity.getPersistentData().getBoolean(TAG_DEVK_SUMMON);
   }

   /**
    * Returns true for null, the given boss, armor stands, display entities, any DeveloperKEntity,
    * marked summons and entities carrying one of the six DevK boolean tags below; only other
    * entities count as non-allies.
    */
   public static boolean isDevKAlly(Entity entity, DeveloperKEntity devk) {
      if (entity == null) {
         return true;
      } else {
         if (entity == devk) {
            return true;
         }

         if (entity instanceof ArmorStand) {
            return true;
         }

         if (entity instanceof Display) {
            return true;
         }

         if (entity instanceof DeveloperKEntity) {
            return true;
         }

         if (isDevKSummon(entity)) {
            return true;
         }

         CompoundTag data = entity.getPersistentData();
         if (data.getBoolean("DevKAncientSummonGolem") || data.getBoolean("DevKAlterClone") || data.getBoolean("DevKCloneBomb")) {
            return true;
         }

         if (data.getBoolean("DevKDrSpiderSummon") || data.getBoolean("DevKBugsSummon") || data.getBoolean("DevKDevilBat")) {
            return true;
         }

         return false;
      }
   }

   /**
    * A target is hittable only when both arguments are non-null, the target is alive, and it is
    * not the summon itself, an armor stand, a DeveloperKEntity, a marked summon or an entity with
    * one of the five DevK tags checked below.
    */
   public static boolean canDevKSummonHit(Entity summon, LivingEntity target) {
      if (summon != null && target != null && target.isAlive()) {
         if (target == summon) {
            return false;
         } else if (target instanceof ArmorStand) {
            return false;
         } else if (target instanceof DeveloperKEntity) {
            return false;
         } else if (isDevKSummon(target)) {
            return false;
         } else {
            CompoundTag data = target.getPersistentData();
            return !data.getBoolean("DevKAlterClone")
               && !data.getBoolean("DevKCloneBomb")
               && !data.getBoolean("DevKBugsSummon")
               && !data.getBoolean("DevKDrSpiderSummon")
               && !data.getBoolean("DevKDevilBat");
         }
      } else {
         return false;
      }
   }

   // Counts down the summon's lifetime; discards it when expired. Returns false once it is gone.
   public static boolean tickLifeOrDiscard(Entity summon) {
      if (summon != null && !summon.isRemoved()) {
         CompoundTag data = summon.getPersistentData();
         // Entities without a lifetime key never expire here. With a stored life of 1, the first
         // call lowers it to 0 and returns true, and the second call discards the entity and
         // returns false.
         if (!data.contains(TAG_LIFE)) {
            return true;
         } else {
            int life = data.getInt(TAG_LIFE);
            if (life <= 0) {
               summon.discard();
               return false;
            } else {
               data.putInt(TAG_LIFE, life - 1);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   // Prefers the locked target, otherwise the nearest valid target within radius
   public static LivingEntity targetFor(ServerLevel world, Entity summon, double radius) {
      if (world != null && summon != null) {
         CompoundTag data = summon.getPersistentData();
         // The locked id is resolved through the level on every call; if it no longer names a
         // living, hittable entity, the code falls back to a fresh search. A valid locked target
         // is returned even when it is outside radius.
         Entity raw = data.contains(TAG_TARGET_ID) ? world.getEntity(data.getInt(TAG_TARGET_ID)) : null;
         if (raw instanceof LivingEntity locked && canDevKSummonHit(summon, locked)) {
            return locked;
         }

         LivingEntity best = null;
         double bestDist = Double.MAX_VALUE;

         // The search box is the summon's bounding box grown by radius on every axis, so its
         // corners reach beyond radius; the closest candidate by squared distance wins, and ties
         // keep the first one found.
         for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, summon.getBoundingBox().inflate(radius))) {
            if (canDevKSummonHit(summon, target)) {
               double dist = target.distanceToSqr(summon);
               if (dist < bestDist) {
                  bestDist = dist;
                  best = target;
               }
            }
         }

         return best;
      } else {
         return null;
      }
   }

   public static void applyStats(LivingEntity summon, float hp, float damage) {
      if (summon != null) {
         // Max health is set first because setHealth clamps to the current maximum; hp below 1
         // becomes 1, and health is left alone when the entity has no max-health attribute.
         AttributeInstance maxHp = summon.getAttribute(Attributes.MAX_HEALTH);
         if (maxHp != null) {
            maxHp.setBaseValue(Math.max(1.0, hp));
            summon.setHealth(Math.max(1.0F, hp));
         }

         AttributeInstance attack = summon.getAttribute(Attributes.ATTACK_DAMAGE);
         if (attack != null) {
            // Negative damage is stored as 0.
            attack.setBaseValue(Math.max(0.0, damage));
         }
      }
   }

   public static DamageSource physicalDamage(ServerLevel world, Entity source) {
      // A living source yields a mob-attack source attributed to it; any other source gets the
      // generic damage source.
      return world != null && source instanceof LivingEntity living ? world.damageSources().mobAttack(living) : world.damageSources().generic();
   }

   // Discards every summon near the given Developer K that belongs to it
   public static void cleanupForDevK(ServerLevel world, DeveloperKEntity devk, double radius) {
      if (world != null && devk != null) {
         UUID id = devk.getUUID();

         // getEntities leaves devk itself out of the results. An entity counts as owned through
         // any one of three routes: the tags written by mark with this boss's UUID, a matching
         // DevKOwnerUUID, or a matching SummonMasterUUID together with one of the four summon-type
         // flags.
         for (Entity e : world.getEntities(devk, devk.getBoundingBox().inflate(radius))) {
            CompoundTag data = e.getPersistentData();
            boolean own = data.getBoolean(TAG_DEVK_SUMMON) && data.hasUUID(TAG_DEVK_UUID) && id.equals(data.getUUID(TAG_DEVK_UUID));
            own |= data.hasUUID("DevKOwnerUUID") && id.equals(data.getUUID("DevKOwnerUUID"));
            own |= data.hasUUID("SummonMasterUUID")
               && id.equals(data.getUUID("SummonMasterUUID"))
               && (
                  data.getBoolean("DevKBugsSummon")
                     || data.getBoolean("DevKDrSpiderSummon")
                     || data.getBoolean("DevKDevilBat")
                     || data.getBoolean("IsLichSummon")
               );
            if (own) {
               e.discard();
            }
         }
      }
   }
}
