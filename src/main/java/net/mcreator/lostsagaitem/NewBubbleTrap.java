/*
 * Traps a living entity in a bubble on the server and later pops it. applyBubbleTrap stores
 * damage, level and an optional owner UUID in the entity's persistent data, adds the NEW_BUBBLE
 * effect and lifts the entity. finishBubbleTrap reads that data back, deals the stored damage, to
 * the entity alone or in an area when the level is 3 or more, launches each entity it hits, and
 * then erases the data with clearBubbleTrapData. Motion changes go through forceMotionSync.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class NewBubbleTrap {

  /**
   * These four persistent-data keys are written by applyBubbleTrap, read by finishBubbleTrap and
   * removed by clearBubbleTrapData, so renaming one means changing all three.
   */
  private static final String TAG_DAMAGE = "NewBubbleDamage";

  private static final String TAG_EVO = "NewBubbleEvo";

  private static final String TAG_OWNER = "NewBubbleOwner";

  private static final String TAG_HAS_OWNER = "NewBubbleHasOwner";

  private NewBubbleTrap() {
  }

  public static void applyBubbleTrap(LivingEntity target, int durationTicks) {
    // Uses 2 damage, level 0 and no owner, so the pop hits only the target, with a generic damage
    // source.
    applyBubbleTrap(target, durationTicks, 2f, 0, null);
  }

  public static void applyBubbleTrap(LivingEntity target, int durationTicks, float damage, int evo, UUID ownerUuid) {
    if (target == null || !target.isAlive() || target.level().isClientSide()) {
      return;
    }
    // Inputs are normalised: durationTicks 0 becomes 1, damage 0 or -1 becomes 2, and evo -3
    // becomes 0.
    int finalDuration = Math.max(1, durationTicks);
    float finalDamage = damage > 0f ? damage : 2f;
    CompoundTag data = target.getPersistentData();
    data.putFloat(TAG_DAMAGE, finalDamage);
    data.putInt(TAG_EVO, Math.max(0, evo));
    // A null owner erases any owner left from an earlier trap, so a later pop can't credit that
    // player.
    if (ownerUuid != null) {
      data.putBoolean(TAG_HAS_OWNER, true);
      data.putUUID(TAG_OWNER, ownerUuid);
    } else {
      data.remove(TAG_HAS_OWNER);
      data.remove(TAG_OWNER);
    }
    target.addEffect(new MobEffectInstance(net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects.NEW_BUBBLE, finalDuration, 0,
        false, true, true));
    // Horizontal speed is cut to a quarter and vertical speed is set to 0.32, so an entity moving
    // at x 0.4 keeps 0.1.
    forceMotionSync(target, target.getDeltaMovement().x * 0.25, 0.32, target.getDeltaMovement().z * 0.25);
  }

  public static void finishBubbleTrap(ServerLevel world, LivingEntity entity) {
    if (world == null || entity == null || !entity.isAlive()) {
      return;
    }
    CompoundTag data = entity.getPersistentData();
    // Missing damage falls back to 2, the same default that applying uses; a missing level reads
    // as 0, which takes the single-target branch.
    float damage = data.contains(TAG_DAMAGE) ? data.getFloat(TAG_DAMAGE) : 2f;
    int evo = data.getInt(TAG_EVO);
    Player owner = null;
    if (data.getBoolean(TAG_HAS_OWNER) && data.hasUUID(TAG_OWNER)) {
      // If the owner is not a player in this level, owner stays null and the generic damage source
      // is used.
      owner = world.getPlayerByUUID(data.getUUID(TAG_OWNER));
    }
    world.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS,
        1.2f, 1.5f);
    if (evo >= 3) {
      world.sendParticles(ParticleTypes.EXPLOSION, entity.getX(), entity.getY() + 1.0, entity.getZ(), 3, 1.0, 1.0, 1.0, 0.0);
      // The box grows by 2.5 blocks on every side, so a 0.6-wide mob gives a 5.6-wide area; the
      // trapped entity lies inside it and is hit unless isAlly counts it as an ally.
      AABB boomBox = entity.getBoundingBox().inflate(2.5);
      Player finalOwner = owner;
      List<LivingEntity> aoeTargets = world.getEntitiesOfClass(LivingEntity.class, boomBox,
          target -> target.isAlive() && !isAlly(target, finalOwner));
      for (LivingEntity aoeTarget : aoeTargets) {
        aoeTarget.invulnerableTime = 0;
        aoeTarget.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(), damage);
        // Each entity hit gets its own random sideways push between -0.275 and 0.275, plus a 0.95
        // upward push.
        forceMotionSync(aoeTarget, (world.random.nextDouble() - 0.5) * 0.55, 0.95, (world.random.nextDouble() - 0.5) * 0.55);
      }
    } else {
      world.sendParticles(ParticleTypes.BUBBLE_POP, entity.getX(), entity.getY() + 1.0, entity.getZ(), 15, 0.5, 0.5, 0.5, 0.05);
      entity.invulnerableTime = 0;
      entity.hurt(owner != null ? world.damageSources().playerAttack(owner) : world.damageSources().generic(), damage);
      forceMotionSync(entity, (world.random.nextDouble() - 0.5) * 0.55, 0.95, (world.random.nextDouble() - 0.5) * 0.55);
    }
    clearBubbleTrapData(entity);
  }

  public static void clearBubbleTrapData(LivingEntity entity) {
    if (entity == null) {
      return;
    }
    CompoundTag data = entity.getPersistentData();
    data.remove(TAG_DAMAGE);
    data.remove(TAG_EVO);
    data.remove(TAG_OWNER);
    data.remove(TAG_HAS_OWNER);
  }

  public static boolean isBubbleTrapped(LivingEntity entity) {
    return entity != null && entity.hasEffect(net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects.NEW_BUBBLE);
  }

  public static void forceMotionSync(LivingEntity entity, double x, double y, double z) {
    if (entity == null || entity.level().isClientSide()) {
      return;
    }
    entity.setDeltaMovement(x, y, z);
    entity.fallDistance = 0;
    // hurtMarked has the server resend this entity's motion, and players are also sent an explicit
    // motion packet at once.
    entity.hurtMarked = true;
    if (entity instanceof ServerPlayer serverPlayer) {
      serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
    }
  }

  /**
   * Decides which entities the level-3 blast spares. With no owner, nothing is an ally. A player
   * counts only if allied to the owner. Tamed animals of the owner and armor stands count, as do
   * entity type paths containing "summon" but not "boss" ("skeleton_summon" counts, "summon_boss"
   * does not). So do the three summon flags and an OwnerUUID or SummonMasterUUID equal to the
   * owner's.
   */
  private static boolean isAlly(Entity entity, Player owner) {
    if (owner == null) {
      return false;
    }
    if (entity == owner) {
      return true;
    }
    if (entity instanceof Player player) {
      return owner.isAlliedTo(player);
    }
    if (entity instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.isOwnedBy(owner)) {
      return true;
    }
    if (entity instanceof ArmorStand) {
      return true;
    }
    String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
    if (entityId.contains("summon") && !entityId.contains("boss")) {
      return true;
    }
    CompoundTag nbt = entity.getPersistentData();
    if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
      return true;
    }
    if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
      return true;
    }
    return nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID());
  }
}
