/*
 * Runs server-side event handlers that give each undead mob one of seven randomly rolled weapon
 * kits, then drive its movement, targeting and skill casting from tick events. All state lives in
 * string-keyed persistent NBT. The undead holds its kit, cooldowns and running-skill timers,
 * victims hold hit stacks and per-target hit cooldowns, and spawned item displays and the hook
 * parrot hold an owner UUID and their own life counters. On each entity tick the timers count down
 * first, then running skills advance, and every fifth tick a target is picked, the mob moves to
 * suit its kit and, if the cast lock is clear, the kit's run method picks a random ready skill.
 * Casts spawn flagged item displays, which onEntityTick routes back to per-kind tick methods that
 * move them by teleport, find the owner by UUID and damage non-allies through hurtByUndeadSkill.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.UndeadEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
import net.mcreator.lostsagaitem.network.ReaperCrucifyPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class UndeadWeaponSkillHandler {
   /**
    * Keys in the undead's persistent data, then the seven weapon names stored under WEAPON.
    * Changing a value splits the stored data of undead saved before.
    */
   private static final String WEAPON = "UndeadWeaponType";
   /**
    * Boolean set once the random weapon roll has happened, so later calls to initUndeadWeapon only
    * re-equip the stored kit and never roll again.
    */
   private static final String INIT = "UndeadWeaponInit";
   /**
    * Running counter, incremented once per living tick, that tickUndead uses to run targeting and
    * skill choice only when it is a multiple of five.
    */
   private static final String AI_TICK = "UndeadAITick";
   /**
    * Ticks during which no new skill may start; animateCast raises it with Math.max, so a shorter
    * cast never shortens a longer lock already running.
    */
   private static final String CAST_LOCK = "UndeadCastLock";
   /**
    * Ticks the mob stays crouched after a crouching cast; when it reaches zero, tickUndead
    * releases the shift key unless war horn is holding it.
    */
   private static final String SNEAK_TICKS = "UndeadSneakTicks";
   /**
    * Set to SPECIAL_GAP_CD by markSpecialCast and counted down each undead tick like the other
    * timers.
    */
   private static final String SPECIAL_GAP = "UndeadSpecialCastGap";
   /**
    * Shared gap after any special skill. For melee kits tickUndead checks it before calling the
    * run method. Staff kits get past that check so their basic shot keeps firing, and their run
    * methods check the gap themselves before specials.
    */
   private static final String GLOBAL_CAST_GAP = "UndeadGlobalSkillCooldown";
   /**
    * Attacker remembered by onIncomingDamage; a non-player target is kept only while its UUID
    * matches this and RETALIATE_TICKS is still positive.
    */
   private static final String RETALIATE_UUID = "UndeadRetaliateTargetUUID";
   private static final String RETALIATE_TICKS = "UndeadRetaliateTicks";
   public static final String ICE = "ICE_MAGE_STAFF";
   public static final String FIRE = "FIRE_MAGE_STAFF";
   public static final String LIGHTNING = "LIGHTNING_MAGE_STAFF";
   public static final String BERSERK = "BERSERK_SWORD";
   public static final String MEDIC = "MEDIC_WEAPON";
   public static final String REAPER = "REAPER_WEAPON";
   public static final String HOOK = "HOOK_HAND";
   /**
    * Cooldown in ticks for the three staff basic attacks, 50 ticks being 2.5 seconds at the
    * standard 20 ticks per second.
    */
   private static final int MAGIC_SHOOT_CD = 50;
   /**
    * Written into GLOBAL_CAST_GAP by markSpecialCast, so after any special the next one waits at
    * least 200 ticks (10 seconds), whatever each skill's own cooldown is.
    */
   private static final int GLOBAL_SKILL_CD = 200;
   private static final int SPECIAL_GAP_CD = 200;
   /**
    * Crucify stun length in ticks; tickUndeadReaperCrucified also clamps any larger stored timer
    * down to this value.
    */
   private static final int REAPER_CRUCIFY_STUN_TICKS = 60;
   /**
    * Id of a movement speed attribute modifier that removeReaperCrucifyLockEffects strips from a
    * target when a crucify ends, if the target has it.
    */
   private static final ResourceLocation REAPER_SPEED_LOCK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "reaper_robe_speed_lock");
   /**
    * keepRangedDistance backs the staff kits away from a target closer than this.
    */
   private static final double RANGED_MIN_DIST = 7.0;
   private static final double RANGED_IDEAL_DIST = 13.0;
   /**
    * Maximum distance for a staff kit's basic attack; past it the run method falls through to its
    * special skills instead.
    */
   private static final double RANGED_MAX_DIST = 24.0;
   /**
    * Colored dust particles: a Vector3f of red, green and blue in 0 to 1, then the particle scale.
    */
   private static final DustParticleOptions ICE_DUST = new DustParticleOptions(new Vector3f(0.45F, 0.8F, 1.0F), 1.0F);
   private static final DustParticleOptions ICE_WHITE = new DustParticleOptions(new Vector3f(0.95F, 0.98F, 1.0F), 0.85F);
   private static final DustParticleOptions FIRE_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.02F), 1.25F);
   private static final DustParticleOptions EMBER_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.65F, 0.05F), 0.95F);
   private static final DustParticleOptions LIGHTNING_DUST = new DustParticleOptions(new Vector3f(0.4F, 0.75F, 1.0F), 1.1F);
   private static final DustParticleOptions MEDIC_PINK = new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.85F), 1.1F);
   private static final DustParticleOptions MEDIC_WHITE = new DustParticleOptions(new Vector3f(1.0F, 0.92F, 1.0F), 0.95F);
   private static final DustParticleOptions REAPER_PURPLE = new DustParticleOptions(new Vector3f(0.55F, 0.05F, 0.95F), 1.1F);
   private static final DustParticleOptions REAPER_DARK = new DustParticleOptions(new Vector3f(0.08F, 0.0F, 0.12F), 1.2F);
   private static final DustParticleOptions REAPER_PALE = new DustParticleOptions(new Vector3f(0.75F, 0.35F, 1.0F), 0.85F);
   /**
    * Eight horizontal unit directions, the four axes and the four diagonals. Normalizing the
    * diagonals puts every flame of a fire trail ring the same number of blocks out, so step 3
    * places each flame 3 blocks from the caster rather than about 4.24 on the diagonals.
    */
   private static final Vec3[] FIRE_TRAIL_DIRS = new Vec3[]{
      new Vec3(0.0, 0.0, 1.0),
      new Vec3(0.0, 0.0, -1.0),
      new Vec3(1.0, 0.0, 0.0),
      new Vec3(-1.0, 0.0, 0.0),
      new Vec3(1.0, 0.0, 1.0).normalize(),
      new Vec3(1.0, 0.0, -1.0).normalize(),
      new Vec3(-1.0, 0.0, 1.0).normalize(),
      new Vec3(-1.0, 0.0, -1.0).normalize()
   };

   /**
    * True for the four melee kits and false for null. Each check calls getWeapon again, so the
    * stored string is read up to four times, always with the same fallback rules.
    */
   public static boolean canUseMelee(UndeadEntity undead) {
      return undead != null
         && (
            BERSERK.equals(getWeapon(undead))
               || MEDIC.equals(getWeapon(undead))
               || REAPER.equals(getWeapon(undead))
               || HOOK.equals(getWeapon(undead))
         );
   }

   /**
    * Has no null check of its own: getWeapon maps null to ICE, so a null undead counts as ranged
    * here while canUseMelee returns false for it.
    */
   public static boolean isRangedWeapon(UndeadEntity undead) {
      String weapon = getWeapon(undead);
      return ICE.equals(weapon) || FIRE.equals(weapon) || LIGHTNING.equals(weapon);
   }

   /**
    * Normalises the stored kit: a null undead, a missing key or any string that is not one of the
    * seven names falls back to ICE, so callers can compare against the constants without handling
    * bad data.
    */
   public static String getWeapon(UndeadEntity undead) {
      if (undead == null) {
         return ICE;
      } else {
         String w = undead.getPersistentData().getString(WEAPON);
         return !ICE.equals(w)
               && !FIRE.equals(w)
               && !LIGHTNING.equals(w)
               && !BERSERK.equals(w)
               && !MEDIC.equals(w)
               && !REAPER.equals(w)
               && !HOOK.equals(w)
            ? ICE
            : w;
      }
   }

   /**
    * Server side only. The weapon is rolled and equipped as soon as an undead joins a level, so it
    * holds its staff or weapon before its first tick. Because INIT is saved, an undead loaded
    * again from disk keeps its earlier kit.
    */
   @SubscribeEvent
   public static void onEntityJoin(EntityJoinLevelEvent event) {
      if (!event.getLevel().isClientSide()) {
         if (event.getEntity() instanceof UndeadEntity undead) {
            initUndeadWeapon(undead);
         }
      }
   }

   @SubscribeEvent
   public static void onEntityTick(EntityTickEvent.Post event) {
      Entity entity = event.getEntity();
      if (!entity.level().isClientSide()) {
         if (entity instanceof LivingEntity living) {
            // These five timers live on the victims, not on the undead, so they are counted down
            // here for every living entity. Without this, per-target hit cooldowns and ice or fire
            // stack windows would never expire on players or other mobs.
            tickDown(living.getPersistentData(), "BerserkHitCD");
            tickDown(living.getPersistentData(), "UndeadReaperOrbHitCD");
            tickDown(living.getPersistentData(), "UndeadSkillDamageLock");
            tickDown(living.getPersistentData(), "UndeadIceHitTimer");
            tickDown(living.getPersistentData(), "UndeadFireHitTimer");
            // Either the crucified flag or a positive timer is enough. A flag left behind with a
            // zero timer then reaches clearUndeadReaperCrucify on the next tick and is fully
            // cleaned up.
            if (living.getPersistentData().getBoolean("UndeadReaperCrucified")
               || living.getPersistentData().getInt("UndeadReaperCrucifyTimer") > 0) {
               tickUndeadReaperCrucified(living);
            }
         }

         // Undead, tagged hook parrots and item displays are mutually exclusive types, so each
         // entity goes to at most one branch below.
         if (entity instanceof UndeadEntity undead) {
            tickUndead(undead);
         } else if (entity instanceof Parrot parrot && parrot.getTags().contains("undead_hook_parrot_entity")) {
            tickLooseUndeadHookParrot(parrot);
         } else {
            // Chain displays are found by entity tag and handled first. Every other display is
            // matched by a boolean flag in its persistent data, and the first flag that matches
            // wins, so a display should carry exactly one of these flags.
            if (entity instanceof Display.ItemDisplay display) {
               if (display.getTags().contains("UndeadReaperCrucifyChainDisplay")) {
                  tickUndeadReaperChainDisplay(display);
                  return;
               }

               CompoundTag data = display.getPersistentData();
               if (data.getBoolean("UndeadIceProj")) {
                  tickIceProjectile(display);
               } else if (data.getBoolean("UndeadFireProj")) {
                  tickFireProjectile(display);
               } else if (data.getBoolean("UndeadIceRainShard")) {
                  display.discard();
               } else if (data.getBoolean("UndeadMeteor")) {
                  tickMeteor(display);
               } else if (data.getBoolean("UndeadIceCircletBlock")) {
                  tickIceCircletBlock(display);
               } else if (data.getBoolean("UndeadBerserkRubble")) {
                  tickBerserkRubble(display);
               } else if (data.getBoolean("UndeadReaperRobeChain")) {
                  tickReaperRobeChain(display);
               } else if (data.getBoolean("UndeadHookBomb")) {
                  tickUndeadHookBomb(display);
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void onIncomingDamage(LivingIncomingDamageEvent event) {
      if (event.getEntity() instanceof UndeadEntity undead) {
         if (undead.level() instanceof ServerLevel world) {
            // While hurtByUndeadSkill's short lock is active on this undead, the event passes
            // through untouched: nothing is cancelled and no retaliation target is set.
            if (undead.getPersistentData().getInt("UndeadSkillDamageLock") > 0) {
               return;
            }

            // Entity.getSource().getEntity() is the attacker who caused the damage, so arrows and
            // other projectiles count as their shooter. Damage with no entity source skips every
            // branch below.
            Entity source = event.getSource().getEntity();
            if (source == undead) {
               event.setCanceled(true);
               return;
            }

            // Undead never hurt each other. If this undead had turned on another undead, it also
            // drops that target and its aggressive pose, so infighting stops at once.
            if (source instanceof UndeadEntity) {
               event.setCanceled(true);
               if (undead.getTarget() instanceof UndeadEntity) {
                  undead.setTarget(null);
                  undead.setAggressive(false);
               }

               return;
            }

            // A dead attacker is ignored. An ally's hit is cancelled, and any other attacker is
            // recorded with a 400-tick window (20 seconds) for getOrFindTarget and
            // isValidRetaliateTarget to honour.
            if (source instanceof LivingEntity attacker && attacker.isAlive()) {
               if (isAlly(attacker, undead)) {
                  event.setCanceled(true);
                  return;
               }

               CompoundTag targetData = undead.getPersistentData();
               targetData.putUUID(RETALIATE_UUID, attacker.getUUID());
               targetData.putInt(RETALIATE_TICKS, 400);
               undead.setTarget(attacker);
               undead.setAggressive(true);
               faceTarget(undead, attacker);
               String weapon = getWeapon(undead);
               // Ice counter: freezes the attacker for 60 ticks with 4 shatter damage, then sets a
               // 20-tick gate so a burst of hits within one second triggers it only once.
               if (ICE.equals(weapon)) {
                  CompoundTag data = undead.getPersistentData();
                  int gate = data.getInt("UndeadIceHatProcGate");
                  if (gate <= 0) {
                     data.putInt("UndeadIceHatProcGate", 20);
                     animateCast(undead, 6, true);
                     applyNewIceman(attacker, undead, 60, 1, 4.0F);
                     world.playSound(
                        null, attacker.getX(), attacker.getY(), attacker.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.0F, 0.55F
                     );
                     LostSagaParticleHelper.force(
                        world,
                        ParticleTypes.SNOWFLAKE,
                        attacker.getX(),
                        attacker.getY() + attacker.getBbHeight() * 0.55,
                        attacker.getZ(),
                        34,
                        0.45,
                        0.6,
                        0.45,
                        0.055
                     );
                  }
               }

               // While the lightning hat buff timer runs, every non-ally hit that reaches this
               // point calls down a thunder strike on the attacker, using the damage stored when
               // the buff was cast.
               if (LIGHTNING.equals(weapon) && undead.getPersistentData().getInt("LightningHatBuffTimer") > 0) {
                  strikeLightningAttacker(undead, attacker);
               }
            }
         }
      }
   }

   /**
    * Runs the undead each server tick in a fixed order: count every timer down, hold the war horn
    * or hook pause if one is active, advance running effects, then every fifth tick target, move
    * and possibly cast. Dead undead are skipped entirely.
    */
   private static void tickUndead(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         if (!undead.isAlive()) {
            return;
         }

         initUndeadWeapon(undead);
         CompoundTag data = undead.getPersistentData();
         // Counting down happens before any check below, so a cooldown set to N becomes usable
         // after N ticks; a key that was never written reads 0 and is left absent.
         tickDown(data, CAST_LOCK);
         tickDown(data, SNEAK_TICKS);
         tickDown(data, SPECIAL_GAP);
         tickDown(data, GLOBAL_CAST_GAP);
         tickDown(data, RETALIATE_TICKS);
         tickDown(data, "UndeadIceHatProcGate");
         tickDown(data, "IceShootCD");
         tickDown(data, "IceRainCD");
         tickDown(data, "IceCapeCD");
         tickDown(data, "IceCircletCD");
         tickDown(data, "FireShootCD");
         tickDown(data, "FireHatCD");
         tickDown(data, "FireMeteorCD");
         tickDown(data, "FireCapeCD");
         tickDown(data, "FireTrailDelay");
         tickDown(data, "LightningChainCD");
         tickDown(data, "LightningThunderCD");
         tickDown(data, "LightningHatCD");
         tickDown(data, "LightningHatBuffTimer");
         tickDown(data, "BerserkRuptureCD");
         tickDown(data, "BerserkBuffCD");
         tickDown(data, "WarHornCD");
         tickDown(data, "MedicHealCD");
         tickDown(data, "MedicResetCD");
         tickDown(data, "ReaperTeleportCD");
         tickDown(data, "ReaperRobeCD");
         tickDown(data, "ReaperScrollCD");
         tickDown(data, "ReaperAirborneCD");
         tickDown(data, "ReaperIdlePause");
         tickDown(data, "HookHandBombCD");
         tickDown(data, "HookCostumeBombCD");
         tickDown(data, "HookHatCD");
         tickDown(data, "HookParrotCD");
         tickDown(data, "HookParrotTimer");
         tickDown(data, "HookPauseTicks");
         // Releases the crouch that animateCast set once its sneak window has run out; war horn
         // returns earlier below and keeps the shift key held itself.
         if (data.getInt(SNEAK_TICKS) <= 0 && undead.isShiftKeyDown()) {
            undead.setShiftKeyDown(false);
         }

         // War horn takes over the whole tick. The return means no movement, targeting or other
         // running effect advances until the horn timer ends.
         if (data.getBoolean("UndeadWarHornActive")) {
            tickWarHornActive(undead);
            return;
         }

         // Hook costume bomb windup: horizontal motion is zeroed every tick while HookPauseTicks
         // is positive, and smoke appears on game ticks divisible by 4. The return skips AI, so
         // the mob neither moves nor casts during the pause.
         if (data.getInt("HookPauseTicks") > 0) {
            undead.getNavigation().stop();
            undead.setDeltaMovement(0.0, undead.getDeltaMovement().y, 0.0);
            undead.hurtMarked = true;
            if (world.getGameTime() % 4L == 0L) {
               LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, undead.getX(), undead.getY() + 1.0, undead.getZ(), 6, 0.35, 0.25, 0.35, 0.01);
            }

            return;
         }

         if (data.getInt("FireTrailStep") > 0) {
            tickUndeadFireTrail(undead);
         }

         if (data.getBoolean("UndeadIceRainActive")) {
            // The ice rain flag is cleared as soon as it is seen, removing every ice rain key
            // together.
            clearIceRainState(data);
         }

         // Running skills tick every undead tick, not just on AI ticks, so the fire trail, heal
         // pulses, reset windup, scroll orbs and parrot move smoothly between decisions.
         if (data.getInt("LightningHatBuffTimer") > 0) {
            spawnLightningSpiral(world, undead);
         }

         if (data.getInt("MedicHealPulsesLeft") > 0) {
            tickMedicHeal(undead);
         }

         if (data.getInt("MedicResetCastDelay") > 0) {
            tickMedicResetDelay(undead);
         }

         if (data.getInt("UndeadReaperScrollTimer") > 0) {
            tickReaperScrollOrbs(undead);
         }

         if (data.contains("UndeadHookParrotUUID") || data.getInt("HookParrotTimer") > 0) {
            tickHookParrotBuff(undead);
         }

         // AI decisions run when the counter is a multiple of 5, four times a second, which limits
         // entity searches and random skill picks. The counter is saved, so the rhythm carries
         // over reloads.
         int ai = data.getInt(AI_TICK) + 1;
         data.putInt(AI_TICK, ai);
         if (ai % 5 == 0) {
            // getOrFindTarget may also set or clear the mob's target; a null or dead result skips
            // movement and casting for this AI tick.
            LivingEntity target = getOrFindTarget(undead, 28.0);
            if (target != null && target.isAlive()) {
               undead.getLookControl().setLookAt(target, 30.0F, 30.0F);
               undead.setTarget(target);
               String weapon = getWeapon(undead);
               if (ICE.equals(weapon) || FIRE.equals(weapon) || LIGHTNING.equals(weapon)) {
                  keepRangedDistance(undead, target);
               } else if (BERSERK.equals(weapon)) {
                  moveAsMelee(undead, target);
               } else if (MEDIC.equals(weapon)) {
                  moveAsMelee(undead, target);
               } else if (REAPER.equals(weapon)) {
                  moveAsReaper(undead, target);
               } else if (HOOK.equals(weapon)) {
                  moveAsMelee(undead, target);
               }

               // Staff kits bypass the global gap here because their basic attacks use their own
               // 50-tick cooldown; their run methods still check GLOBAL_CAST_GAP before any
               // special skill.
               if (data.getInt(CAST_LOCK) <= 0) {
                  boolean staffWeapon = ICE.equals(weapon) || FIRE.equals(weapon) || LIGHTNING.equals(weapon);
                  if (staffWeapon || data.getInt(GLOBAL_CAST_GAP) <= 0) {
                     if (ICE.equals(weapon)) {
                        runIceAi(undead, target);
                     } else if (FIRE.equals(weapon)) {
                        runFireAi(undead, target);
                     } else if (LIGHTNING.equals(weapon)) {
                        runLightningAi(undead, target);
                     } else if (BERSERK.equals(weapon)) {
                        runBerserkAi(undead, target);
                     } else if (MEDIC.equals(weapon)) {
                        runMedicAi(undead, target);
                     } else if (REAPER.equals(weapon)) {
                        runReaperAi(undead, target);
                     } else if (HOOK.equals(weapon)) {
                        runHookAi(undead, target);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Basic attack first: the icicle fires when its cooldown is ready, the target is within 24
    * blocks and in sight. Otherwise, if the global gap is clear, one ready special is chosen at
    * random: 1 for the ice cape buff (only while the effect is absent) and 2 for the circlet
    * (target within 18 blocks).
    */
   private static void runIceAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      if (data.getInt("IceShootCD") <= 0 && dist <= RANGED_MAX_DIST && hasLineOfSight(undead, target)) {
         shootIceIcicle(undead, target);
      } else if (data.getInt(GLOBAL_CAST_GAP) <= 0) {
         List<Integer> skills = new ArrayList<>();
         if (data.getInt("IceCapeCD") <= 0 && !undead.hasEffect(LostSagaItemModMobEffects.NEW_ICE_CAPE)) {
            skills.add(1);
         }

         if (data.getInt("IceCircletCD") <= 0 && dist <= 18.0) {
            skills.add(2);
         }

         if (!skills.isEmpty()) {
            int pick = pickRandomSkill(undead, skills);
            if (pick == 1) {
               castIceCapeBuff(undead);
            } else if (pick == 2) {
               castIceCirclet(undead, target);
            }
         }
      }
   }

   /**
    * Same pattern as the ice kit. The fireball has priority; the specials are 1 for the fire cape
    * (effect absent), 2 for the fire trail (target within 14 blocks) and 3 for the meteor (within
    * 22). Example: a target 16 blocks away with every cooldown ready offers only the cape and the
    * meteor, each at a 1 in 2 chance.
    */
   private static void runFireAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      if (data.getInt("FireShootCD") <= 0 && dist <= RANGED_MAX_DIST && hasLineOfSight(undead, target)) {
         shootFireball(undead, target);
      } else if (data.getInt(GLOBAL_CAST_GAP) <= 0) {
         List<Integer> skills = new ArrayList<>();
         if (data.getInt("FireCapeCD") <= 0 && !undead.hasEffect(LostSagaItemModMobEffects.NEW_FIRE_CAPE)) {
            skills.add(1);
         }

         if (data.getInt("FireHatCD") <= 0 && dist <= 14.0) {
            skills.add(2);
         }

         if (data.getInt("FireMeteorCD") <= 0 && dist <= 22.0) {
            skills.add(3);
         }

         if (!skills.isEmpty()) {
            int pick = pickRandomSkill(undead, skills);
            if (pick == 1) {
               castFireCapeBuff(undead);
            } else if (pick == 2) {
               castFireHatTrail(undead);
            } else if (pick == 3) {
               castMeteor(undead, target);
            }
         }
      }
   }

   /**
    * Chain lightning has priority. The specials are 1 for the hat buff, offered only while no buff
    * is running so it cannot be recast early, and 2 for the auto-aimed thunder, whose 28-block
    * limit matches the targeting range.
    */
   private static void runLightningAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      if (data.getInt("LightningChainCD") <= 0 && dist <= RANGED_MAX_DIST && hasLineOfSight(undead, target)) {
         shootChainLightning(undead, target);
      } else if (data.getInt(GLOBAL_CAST_GAP) <= 0) {
         List<Integer> skills = new ArrayList<>();
         if (data.getInt("LightningHatCD") <= 0 && data.getInt("LightningHatBuffTimer") <= 0) {
            skills.add(1);
         }

         if (data.getInt("LightningThunderCD") <= 0 && dist <= 28.0) {
            skills.add(2);
         }

         if (!skills.isEmpty()) {
            int pick = pickRandomSkill(undead, skills);
            if (pick == 1) {
               castLightningHatBuff(undead);
            } else if (pick == 2) {
               castThunderAutoAim(undead, target);
            }
         }
      }
   }

   /**
    * No global gap or cast lock check inside, because tickUndead only calls melee run methods once
    * both are clear. Ids: 0 buff (effect absent), 1 war horn (within 15), 2 rupture (within 10).
    */
   private static void runBerserkAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      List<Integer> skills = new ArrayList<>();
      if (data.getInt("BerserkBuffCD") <= 0 && !undead.hasEffect(LostSagaItemModMobEffects.NEW_BERSERK)) {
         skills.add(0);
      }

      if (data.getInt("WarHornCD") <= 0 && dist <= 15.0) {
         skills.add(1);
      }

      if (data.getInt("BerserkRuptureCD") <= 0 && dist <= 10.0) {
         skills.add(2);
      }

      if (!skills.isEmpty()) {
         int pick = pickRandomSkill(undead, skills);
         if (pick == 0) {
            castBerserkBuff(undead);
         } else if (pick == 1) {
            castWarHorn(undead);
         } else if (pick == 2) {
            castBerserkRupture(undead);
         }
      }
   }

   /**
    * The heal is offered only when at least 4 health is missing: with 20 max health it becomes
    * available at 16 health or below. The cooldown reset needs the target within 8 blocks.
    */
   private static void runMedicAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      List<Integer> skills = new ArrayList<>();
      if (data.getInt("MedicHealCD") <= 0 && undead.getHealth() <= undead.getMaxHealth() - 4.0F) {
         skills.add(0);
      }

      if (data.getInt("MedicResetCD") <= 0 && dist <= 8.0) {
         skills.add(1);
      }

      if (!skills.isEmpty()) {
         int pick = pickRandomSkill(undead, skills);
         if (pick == 0) {
            castMedicHeal(undead);
         } else if (pick == 1) {
            castMedicResetCooldown(undead, target);
         }
      }
   }

   /**
    * Each reaper skill has its own distance band, so closing in changes the options. At 2 blocks
    * the robe, scroll and airborne skills are possible but not the teleport. At 10 blocks only the
    * teleport and the robe are possible, and the robe is skipped if the target already carries the
    * ReaperRobeCrucified flag.
    */
   private static void runReaperAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      List<Integer> skills = new ArrayList<>();
      if (data.getInt("ReaperTeleportCD") <= 0 && dist > 3.0 && dist <= 24.0) {
         skills.add(0);
      }

      if (data.getInt("ReaperRobeCD") <= 0 && dist <= 16.0 && !target.getPersistentData().getBoolean("ReaperRobeCrucified")) {
         skills.add(1);
      }

      if (data.getInt("ReaperScrollCD") <= 0 && dist <= 6.0 && data.getInt("UndeadReaperScrollTimer") <= 0) {
         skills.add(2);
      }

      if (data.getInt("ReaperAirborneCD") <= 0 && dist <= 3.2) {
         skills.add(3);
      }

      if (!skills.isEmpty()) {
         int pick = pickRandomSkill(undead, skills);
         if (pick == 0) {
            castReaperTeleport(undead, target);
         } else if (pick == 1) {
            castReaperRobe(undead, target);
         } else if (pick == 2) {
            castReaperScroll(undead);
         } else if (pick == 3) {
            castReaperAirborne(undead, target);
         }
      }
   }

   /**
    * Id 0 summons the parrot buff, offered only while no parrot timer is running. Id 1 is the
    * large costume bomb (within 22 blocks) and id 2 the hand bomb (within 20).
    */
   private static void runHookAi(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      double dist = undead.distanceTo(target);
      List<Integer> skills = new ArrayList<>();
      if (data.getInt("HookParrotCD") <= 0 && data.getInt("HookParrotTimer") <= 0) {
         skills.add(0);
      }

      if (data.getInt("HookCostumeBombCD") <= 0 && dist <= 22.0) {
         skills.add(1);
      }

      if (data.getInt("HookHandBombCD") <= 0 && dist <= 20.0) {
         skills.add(2);
      }

      if (!skills.isEmpty()) {
         int pick = pickRandomSkill(undead, skills);
         if (pick == 0) {
            castHookParrot(undead);
         } else if (pick == 1) {
            castHookCostumeBomb(undead, target);
         } else if (pick == 2) {
            castHookHandBomb(undead, target);
         }
      }
   }

   /**
    * Uniform pick over the ready skill ids. The list must be non-empty because Random.nextInt(0)
    * throws; every caller checks isEmpty first.
    */
   private static int pickRandomSkill(UndeadEntity undead, List<Integer> skills) {
      return skills.get(undead.getRandom().nextInt(skills.size()));
   }

   /**
    * Rolls the kit once, then re-equips on every call. Each roll value from 0 to 5 maps to one kit
    * and 6 to the hook, so all seven kits have a 1 in 7 chance.
    */
   private static void initUndeadWeapon(UndeadEntity undead) {
      CompoundTag data = undead.getPersistentData();
      if (!data.getBoolean(INIT)) {
         data.putBoolean(INIT, true);
         int roll = undead.getRandom().nextInt(7);
         if (roll == 0) {
            data.putString(WEAPON, ICE);
         } else if (roll == 1) {
            data.putString(WEAPON, FIRE);
         } else if (roll == 2) {
            data.putString(WEAPON, LIGHTNING);
         } else if (roll == 3) {
            data.putString(WEAPON, BERSERK);
         } else if (roll == 4) {
            data.putString(WEAPON, MEDIC);
         } else if (roll == 5) {
            data.putString(WEAPON, REAPER);
         } else {
            data.putString(WEAPON, HOOK);
         }
      }

      // Skipped during war horn so the horn item placed in the main hand is not swapped straight
      // back to the sword; tickWarHornActive restores the sword itself.
      if (!data.getBoolean("UndeadWarHornActive")) {
         ItemStack desired = getWeaponStack(getWeapon(undead));
         // Compares items, not stacks, so a matching weapon is left alone. A replaced weapon gets
         // a drop chance of zero, so it is never dropped on death.
         if (undead.getMainHandItem().isEmpty() || undead.getMainHandItem().getItem() != desired.getItem()) {
            undead.setItemInHand(InteractionHand.MAIN_HAND, desired);
            undead.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
         }
      }
   }

   /**
    * Maps a kit name to a fresh one-item stack of its weapon; ICE and any unknown name both give
    * the ice staff.
    */
   private static ItemStack getWeaponStack(String weapon) {
      if (FIRE.equals(weapon)) {
         return new ItemStack(LostSagaItemModItems.FIRE_MAGE_STAFF.get());
      } else if (LIGHTNING.equals(weapon)) {
         return new ItemStack(LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get());
      } else if (BERSERK.equals(weapon)) {
         return new ItemStack(LostSagaItemModItems.BERSERK_SWORD.get());
      } else if (MEDIC.equals(weapon)) {
         return new ItemStack(LostSagaItemModItems.MEDIC_WEAPON.get());
      } else if (REAPER.equals(weapon)) {
         return new ItemStack(LostSagaItemModItems.REAPER_WEAPON.get());
      } else {
         return HOOK.equals(weapon) ? new ItemStack(LostSagaItemModItems.HOOK_HAND.get()) : new ItemStack(LostSagaItemModItems.ICE_MAGE_STAFF.get());
      }
   }

   /**
    * Players always come first: the nearest living, non-spectator, non-creative player inside the
    * box wins and becomes the target. The box is a cube, so corners reach further than range; with
    * range 28, a player 20 blocks out on both X and Z (about 28.3 away) is still picked.
    */
   private static LivingEntity getOrFindTarget(UndeadEntity undead, double range) {
      AABB box = undead.getBoundingBox().inflate(range);
      LivingEntity nearestPlayer = null;
      double best = Double.MAX_VALUE;

      for (Player p : undead.level()
         .getEntitiesOfClass(Player.class, box, p -> p.isAlive() && !p.isSpectator() && !p.isCreative())) {
         double d = p.distanceToSqr(undead);
         if (d < best) {
            best = d;
            nearestPlayer = p;
         }
      }

      if (nearestPlayer != null) {
         undead.setTarget(nearestPlayer);
         return nearestPlayer;
      } else {
         // With no player in range, the current target is kept only if it still passes the
         // retaliation rules; otherwise a non-player target is dropped and the mob calms down.
         LivingEntity target = undead.getTarget();
         if (isValidRetaliateTarget(undead, target, range)) {
            return target;
         } else {
            // A player target that fails the check (out of range, creative or dead) is left set on
            // the mob, but null is returned, so nothing moves or casts toward it.
            if (target != null && !(target instanceof Player)) {
               undead.setTarget(null);
               undead.setAggressive(false);
            }

            return null;
         }
      }
   }

   /**
    * Players are valid while alive, in survival or adventure and within range. Other mobs need a
    * live 400-tick retaliation window whose stored UUID matches them, must be within range and
    * must not be allies of the undead.
    */
   private static boolean isValidRetaliateTarget(UndeadEntity undead, LivingEntity target, double range) {
      if (target != null && target.isAlive()) {
         if (target instanceof Player player) {
            return !player.isCreative() && !player.isSpectator() && undead.distanceTo(target) <= range;
         } else {
            CompoundTag data = undead.getPersistentData();
            return data.getInt(RETALIATE_TICKS) > 0
               && data.hasUUID(RETALIATE_UUID)
               && data.getUUID(RETALIATE_UUID).equals(target.getUUID())
               && undead.distanceTo(target) <= range
               && !isAlly(target, undead);
         }
      } else {
         return false;
      }
   }

   /**
    * Horizontal kiting for staff kits. Closer than 7 blocks, the undead keeps a quarter of its
    * motion and adds a 0.32 push away. Beyond 18 it paths toward the target. In between it stands
    * still and strafes sideways at 0.08 whenever tickCount modulo 20 is below 6.
    */
   private static void keepRangedDistance(UndeadEntity undead, LivingEntity target) {
      double dist = undead.distanceTo(target);
      Vec3 away = undead.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
      if (away.lengthSqr() < 0.001) {
         // When the undead stands exactly on the target's column, a random horizontal direction
         // stands in, because normalising a near-zero vector would give no usable direction.
         away = new Vec3(undead.getRandom().nextDouble() - 0.5, 0.0, undead.getRandom().nextDouble() - 0.5);
      }

      away = away.normalize();
      if (dist < RANGED_MIN_DIST) {
         undead.getNavigation().stop();
         Vec3 cur = undead.getDeltaMovement();
         // Setting hurtMarked makes the server send the new velocity to clients on the next
         // update, so the push is seen at once.
         undead.setDeltaMovement(cur.x * 0.25 + away.x * 0.32, cur.y, cur.z * 0.25 + away.z * 0.32);
         undead.hurtMarked = true;
      } else if (dist > 18.0) {
         undead.getNavigation().moveTo(target, 1.05);
      } else {
         undead.getNavigation().stop();
         if (undead.tickCount % 20 < 6) {
            Vec3 side = new Vec3(-away.z, 0.0, away.x);
            Vec3 cur = undead.getDeltaMovement();
            undead.setDeltaMovement(cur.x * 0.35 + side.x * 0.08, cur.y, cur.z * 0.35 + side.z * 0.08);
            undead.hurtMarked = true;
         }
      }
   }

   /**
    * Paths toward the target at speed 1.2 until within 2.5 blocks; inside that distance navigation
    * is not stopped, so any current path is simply left running.
    */
   private static void moveAsMelee(UndeadEntity undead, LivingEntity target) {
      if (undead.distanceTo(target) > 2.5) {
         undead.getNavigation().moveTo(target, 1.2);
      }
   }

   /**
    * Gives the reaper a hesitating approach. While a pause runs it stops and loses 80% of its
    * horizontal motion each call. Otherwise each call has a 9 in 100 chance to start a 12 to 35
    * tick pause, and when not pausing it walks toward the target at 0.92 until 2.4 blocks away.
    */
   private static void moveAsReaper(UndeadEntity undead, LivingEntity target) {
      CompoundTag data = undead.getPersistentData();
      if (data.getInt("ReaperIdlePause") > 0) {
         undead.getNavigation().stop();
         Vec3 cur = undead.getDeltaMovement();
         undead.setDeltaMovement(cur.x * 0.2, cur.y, cur.z * 0.2);
         undead.hurtMarked = true;
      } else if (undead.getRandom().nextInt(100) < 9) {
         data.putInt("ReaperIdlePause", 12 + undead.getRandom().nextInt(24));
         undead.getNavigation().stop();
      } else if (undead.distanceTo(target) > 2.4) {
         undead.getNavigation().moveTo(target, 0.92);
      } else {
         undead.getNavigation().stop();
      }
   }

   /**
    * Starts both shared gaps at once; every special skill calls this, and the staff basic attacks
    * do not.
    */
   private static void markSpecialCast(UndeadEntity undead) {
      CompoundTag data = undead.getPersistentData();
      data.putInt(SPECIAL_GAP, SPECIAL_GAP_CD);
      data.putInt(GLOBAL_CAST_GAP, GLOBAL_SKILL_CD);
   }

   /**
    * The icicle is a snowball item display that flies straight, without gravity, at 1.45 blocks
    * per tick toward the target's eyes. Its life, damage, freeze length and shatter damage are
    * stored on it for tickIceProjectile to read.
    */
   private static void shootIceIcicle(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("IceShootCD", MAGIC_SHOOT_CD);
         animateCast(undead, 5, false);
         faceTarget(undead, target);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.HOSTILE, 1.0F, 1.35F);
         Display.ItemDisplay proj = EntityType.ITEM_DISPLAY.create(world);
         if (proj != null) {
            setupItemDisplay(proj, "minecraft:snowball", 0.75F, "center");
            proj.setPos(undead.getX(), undead.getEyeY() - 0.15, undead.getZ());
            proj.addTag("UndeadIceProj");
            proj.setNoGravity(true);
            Vec3 aim = target.getEyePosition().subtract(proj.position());
            // If the target's eyes are at the spawn point, the undead's look direction is used, so
            // normalize never gets a zero vector.
            if (aim.lengthSqr() < 0.001) {
               aim = undead.getLookAngle();
            }

            proj.setDeltaMovement(aim.normalize().scale(1.45));
            CompoundTag p = proj.getPersistentData();
            p.putBoolean("UndeadIceProj", true);
            p.putUUID("OwnerUUID", undead.getUUID());
            p.putInt("Life", 48);
            p.putFloat("Damage", 2.0F);
            p.putInt("FreezeTicks", 60);
            p.putFloat("ShatterDamage", 4.0F);
            p.putDouble("RangeTravelled", 0.0);
            world.addFreshEntity(proj);
         }
      }
   }

   /**
    * Display entities have no physics, so the projectile moves itself each tick by teleporting
    * along its stored velocity. It is removed when life runs out, motion is near zero, more than
    * 28 blocks have been travelled or its owner can no longer be found.
    */
   private static void tickIceProjectile(Display.ItemDisplay proj) {
      if (proj.level() instanceof ServerLevel world) {
         CompoundTag data = proj.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            proj.discard();
         } else {
            data.putInt("Life", life - 1);
            Vec3 move = proj.getDeltaMovement();
            if (move.lengthSqr() < 0.001) {
               proj.discard();
            } else {
               proj.teleportTo(proj.getX() + move.x, proj.getY() + move.y, proj.getZ() + move.z);
               proj.hurtMarked = true;
               // At 1.45 blocks per tick the 28-block limit is passed on the 20th move, well
               // before the 48-tick life ends, so distance is what usually ends a missed shot.
               data.putDouble("RangeTravelled", data.getDouble("RangeTravelled") + move.length());
               if (data.getDouble("RangeTravelled") > 28.0) {
                  proj.discard();
               } else {
                  LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, proj.getX(), proj.getY(), proj.getZ(), 3, 0.1, 0.1, 0.1, 0.015);
                  LostSagaParticleHelper.force(world, ICE_DUST, proj.getX(), proj.getY(), proj.getZ(), 2, 0.08, 0.08, 0.08, 0.0);
                  LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), proj.position());
                  if (owner == null) {
                     proj.discard();
                  } else {
                     AABB hitbox = new AABB(
                        proj.getX() - 0.55,
                        proj.getY() - 0.55,
                        proj.getZ() - 0.55,
                        proj.getX() + 0.55,
                        proj.getY() + 0.55,
                        proj.getZ() + 0.55
                     );

                     // The loop body returns, so only the first non-ally entity found in the
                     // 1.1-block box is hit, and the projectile is used up by that hit.
                     for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitbox, e -> e.isAlive() && !isAlly(e, owner))) {
                        applyIceProjectileHit(world, owner, target, data.getFloat("Damage"), data.getInt("FreezeTicks"), data.getFloat("ShatterDamage"));
                        proj.discard();
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Every hit deals damage and 60 ticks of Slowness II. Hits are counted per caster on the
    * target: a different caster, or a gap long enough for the 120-tick window to run out, restarts
    * the count. The third hit within the window resets the count and freezes the target with
    * shatter damage.
    */
   private static void applyIceProjectileHit(ServerLevel world, LivingEntity owner, LivingEntity target, float damage, int freezeTicks, float shatterDamage) {
      target.invulnerableTime = 0;
      hurtByUndeadSkill(world, owner, target, damage);
      target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true, true));
      CompoundTag t = target.getPersistentData();
      UUID ownerId = owner.getUUID();
      // Example: hits from one undead at 0, 50 and 100 ticks keep the window alive, giving counts
      // 1, 2, 3 and a freeze on the third. If another undead's icicle lands in between, the count
      // restarts at 1 under the new owner.
      if (!t.hasUUID("UndeadIceOwner") || !t.getUUID("UndeadIceOwner").equals(ownerId) || t.getInt("UndeadIceHitTimer") <= 0) {
         t.putUUID("UndeadIceOwner", ownerId);
         t.putInt("UndeadIceHits", 0);
      }

      int hits = t.getInt("UndeadIceHits") + 1;
      t.putInt("UndeadIceHits", hits);
      t.putInt("UndeadIceHitTimer", 120);
      spawnIceHitParticles(world, target, Math.min(3, hits));
      world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.SNOW_GOLEM_HURT, SoundSource.HOSTILE, 0.75F, 1.25F);
      if (hits >= 3) {
         t.putInt("UndeadIceHits", 0);
         applyNewIceman(target, owner, freezeTicks, 1, shatterDamage);
      }
   }

   /**
    * Sets the ice rain cooldown to 200 and wipes any stored ice rain state, so no rain area is
    * left active.
    */
   private static void castIceRain(UndeadEntity undead, LivingEntity target) {
      if (undead != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("IceRainCD", 200);
         clearIceRainState(data);
      }
   }

   /**
    * Advances a stored ice rain area: while life remains it redraws a 5.5-block ice circle each
    * tick and, every fifth tick, spawns a shard 12 blocks above a random spot in the square around
    * the centre. The flag is cleared once life reaches zero.
    */
   private static void tickIceRainState(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         if (data.getBoolean("UndeadIceRainActive")) {
            int life = data.getInt("UndeadIceRainLife");
            if (life <= 0) {
               data.putBoolean("UndeadIceRainActive", false);
            } else {
               data.putInt("UndeadIceRainLife", life - 1);
               double x = data.getDouble("UndeadIceRainX");
               double y = data.getDouble("UndeadIceRainY");
               double z = data.getDouble("UndeadIceRainZ");
               double radius = 5.5;
               spawnIceCircle(world, x, y, z, radius);
               int drop = data.getInt("UndeadIceRainDropTimer");
               if (drop > 0) {
                  data.putInt("UndeadIceRainDropTimer", drop - 1);
               } else {
                  data.putInt("UndeadIceRainDropTimer", 4);
                  double sx = x + (world.random.nextDouble() - 0.5) * radius * 2.0;
                  double sz = z + (world.random.nextDouble() - 0.5) * radius * 2.0;
                  spawnIceRainShard(world, undead, sx, y + 12.0, sz, y);
               }
            }
         }
      }
   }

   /**
    * Removes every ice rain key together, so a half-cleared state can never leave the flag on
    * without coordinates.
    */
   private static void clearIceRainState(CompoundTag data) {
      data.putBoolean("UndeadIceRainActive", false);
      data.remove("UndeadIceRainX");
      data.remove("UndeadIceRainY");
      data.remove("UndeadIceRainZ");
      data.remove("UndeadIceRainLife");
      data.remove("UndeadIceRainDropTimer");
   }

   /**
    * The shard falls straight down at 1.35 blocks per tick and carries the ground height it should
    * stop at, its owner and 2.5 damage.
    */
   private static void spawnIceRainShard(ServerLevel world, LivingEntity owner, double x, double y, double z, double targetY) {
      Display.ItemDisplay shard = EntityType.ITEM_DISPLAY.create(world);
      if (shard != null) {
         setupItemDisplay(shard, "minecraft:blue_ice", 0.65F, "center");
         shard.setPos(x, y, z);
         shard.setNoGravity(true);
         shard.addTag("UndeadIceRainShard");
         shard.setDeltaMovement(0.0, -1.35, 0.0);
         CompoundTag d = shard.getPersistentData();
         d.putBoolean("UndeadIceRainShard", true);
         d.putUUID("OwnerUUID", owner.getUUID());
         d.putInt("Life", 45);
         d.putDouble("TargetY", targetY);
         d.putFloat("Damage", 2.5F);
         world.addFreshEntity(shard);
      }
   }

   /**
    * Moves a falling shard, damages the first non-ally in its box through the normal icicle hit
    * path (60 freeze ticks, 4 shatter damage) and removes it on a hit, on reaching TargetY or when
    * life runs out.
    */
   private static void tickIceRainShard(Display.ItemDisplay shard) {
      if (shard.level() instanceof ServerLevel world) {
         CompoundTag data = shard.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            shard.discard();
         } else {
            data.putInt("Life", life - 1);
            Vec3 move = shard.getDeltaMovement();
            shard.teleportTo(shard.getX() + move.x, shard.getY() + move.y, shard.getZ() + move.z);
            shard.hurtMarked = true;
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, shard.getX(), shard.getY(), shard.getZ(), 3, 0.15, 0.18, 0.15, 0.01);
            LostSagaParticleHelper.force(world, ICE_DUST, shard.getX(), shard.getY(), shard.getZ(), 2, 0.1, 0.2, 0.1, 0.0);
            LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), shard.position());
            if (owner == null) {
               shard.discard();
            } else {
               AABB hb = new AABB(
                  shard.getX() - 0.85,
                  shard.getY() - 0.75,
                  shard.getZ() - 0.85,
                  shard.getX() + 0.85,
                  shard.getY() + 0.75,
                  shard.getZ() + 0.85
               );

               for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hb, e -> e.isAlive() && !isAlly(e, owner))) {
                  applyIceProjectileHit(world, owner, target, data.getFloat("Damage"), 60, 4.0F);
                  world.playSound(null, shard.getX(), shard.getY(), shard.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.65F, 1.35F);
                  shard.discard();
                  return;
               }

               if (shard.getY() <= data.getDouble("TargetY")) {
                  LostSagaParticleHelper.force(
                     world, ParticleTypes.SNOWFLAKE, shard.getX(), data.getDouble("TargetY"), shard.getZ(), 8, 0.25, 0.12, 0.25, 0.04
                  );
                  shard.discard();
               }
            }
         }
      }
   }

   /**
    * Gives the undead the ice cape effect for 400 ticks and thaws it. The effect then draws seven
    * rings of 20 particles each, radii 0.5 to 3.5 in 0.5 steps, with points 18 degrees apart.
    */
   private static void castIceCapeBuff(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         undead.getPersistentData().putInt("IceCapeCD", 600);
         markSpecialCast(undead);
         animateCast(undead, 9, true);
         undead.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_ICE_CAPE, 400, 0, false, true, true));
         undead.setTicksFrozen(0);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.35F, 0.8F);

         for (double r = 0.5; r <= 3.5; r += 0.5) {
            for (int i = 0; i < 20; i++) {
               double a = i * Math.PI * 0.1;
               LostSagaParticleHelper.force(
                  world, ICE_DUST, undead.getX() + Math.cos(a) * r, undead.getY() + 0.1, undead.getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0
               );
            }
         }
      }
   }

   /**
    * Marks a 4.8-block circle at the target's feet and drops one large ice block from 13 blocks
    * above that spot. The block explodes when it lands or touches a non-ally, so the circle shows
    * where the blast will fall.
    */
   private static void castIceCirclet(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         undead.getPersistentData().putInt("IceCircletCD", 600);
         markSpecialCast(undead);
         animateCast(undead, 8, true);
         faceTarget(undead, target);
         Vec3 pos = target.position();
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.3F, 0.8F);
         spawnIceCircle(world, pos.x, pos.y, pos.z, 4.8);
         spawnIceCircletBlock(world, undead, pos.x, pos.y + 13.0, pos.z, pos.y, UUID.randomUUID().toString());
      }
   }

   /**
    * Life counts up from zero here, unlike the projectiles, and falling speed is kept in VelY. The
    * cluster id is a fresh random UUID per cast.
    */
   private static void spawnIceCircletBlock(ServerLevel world, LivingEntity owner, double x, double y, double z, double targetY, String clusterId) {
      Display.ItemDisplay ice = EntityType.ITEM_DISPLAY.create(world);
      if (ice != null) {
         setupIcemanDisplay(ice);
         ice.setPos(x, y, z);
         ice.setYRot(0.0F);
         ice.setXRot(0.0F);
         ice.setNoGravity(true);
         ice.addTag("UndeadIceCircletBlock");
         CompoundTag d = ice.getPersistentData();
         d.putBoolean("UndeadIceCircletBlock", true);
         d.putUUID("OwnerUUID", owner.getUUID());
         d.putString("ClusterID", clusterId);
         d.putDouble("TargetY", targetY);
         d.putDouble("VelY", -0.78);
         d.putInt("Life", 0);
         world.addFreshEntity(ice);
         LostSagaParticleHelper.force(world, ICE_DUST, x, y, z, 30, 0.75, 0.3, 0.75, 0.035);
         LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, y, z, 24, 0.65, 0.35, 0.65, 0.03);
         world.playSound(null, x, y, z, SoundEvents.GLASS_PLACE, SoundSource.HOSTILE, 0.9F, 0.65F);
      }
   }

   /**
    * The block falls 0.78 per tick, so a 13-block drop reaches the ground after about 16 ticks. It
    * explodes early if a non-ally stands in its 2.4-wide box, and is removed without a blast after
    * 120 ticks or when the owner is gone.
    */
   private static void tickIceCircletBlock(Display.ItemDisplay ice) {
      if (ice.level() instanceof ServerLevel world) {
         CompoundTag d = ice.getPersistentData();
         int life = d.getInt("Life") + 1;
         d.putInt("Life", life);
         if (life > 120) {
            ice.discard();
         } else {
            double vel = d.getDouble("VelY");
            ice.teleportTo(ice.getX(), ice.getY() + vel, ice.getZ());
            ice.hurtMarked = true;
            if (life % 2 == 0) {
               LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, ice.getX(), ice.getY() + 0.45, ice.getZ(), 2, 0.18, 0.18, 0.18, 0.01);
            }

            LivingEntity owner = getLivingOwner(world, d.getUUID("OwnerUUID"), ice.position());
            if (owner == null) {
               ice.discard();
            } else {
               AABB hb = new AABB(
                  ice.getX() - 1.2,
                  ice.getY() - 0.25,
                  ice.getZ() - 1.2,
                  ice.getX() + 1.2,
                  ice.getY() + 1.9,
                  ice.getZ() + 1.2
               );
               boolean hit = !world.getEntitiesOfClass(LivingEntity.class, hb, e -> e.isAlive() && !isAlly(e, owner)).isEmpty();
               // The 0.55 margin triggers the blast just above the ground height, so a step of
               // 0.78 cannot carry the block through the floor before the check runs.
               if (hit || ice.getY() <= d.getDouble("TargetY") + 0.55) {
                  explodeIceCirclet(world, ice, owner, d.getDouble("TargetY"));
               }
            }
         }
      }
   }

   /**
    * The display is removed before damage is applied, so a later tick cannot find it and explode a
    * second time. The blast box is 10 by 10 blocks around the block and spans 1 below to 4 above
    * the ground height; it deals 5 damage and Slowness III for 60 ticks.
    */
   private static void explodeIceCirclet(ServerLevel world, Display.ItemDisplay ice, LivingEntity owner, double targetY) {
      LostSagaParticleHelper.force(world, ICE_DUST, ice.getX(), ice.getY() + 0.65, ice.getZ(), 52, 1.35, 0.65, 1.35, 0.09);
      LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, ice.getX(), ice.getY() + 0.85, ice.getZ(), 46, 1.25, 0.75, 1.25, 0.07);
      LostSagaParticleHelper.force(world, ParticleTypes.POOF, ice.getX(), ice.getY() + 0.45, ice.getZ(), 18, 0.55, 0.35, 0.55, 0.045);
      world.playSound(null, ice.getX(), ice.getY(), ice.getZ(), SoundEvents.SNOW_BREAK, SoundSource.HOSTILE, 1.8F, 0.8F);
      ice.discard();
      AABB area = new AABB(ice.getX() - 5.0, targetY - 1.0, ice.getZ() - 5.0, ice.getX() + 5.0, targetY + 4.0, ice.getZ() + 5.0);

      for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, area, t -> t.isAlive() && !isAlly(t, owner))) {
         e.invulnerableTime = 0;
         hurtByUndeadSkill(world, owner, e, 5.0F);
         e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, true, true));
         e.hurtMarked = true;
      }
   }

   /**
    * Same projectile pattern as the icicle, but slower at 1.35 blocks per tick and lasting 45
    * ticks; it stores a direct damage of 2.5 and an explosion damage of 6 used on the third stack.
    */
   private static void shootFireball(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("FireShootCD", MAGIC_SHOOT_CD);
         animateCast(undead, 5, false);
         faceTarget(undead, target);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 1.35F);
         Display.ItemDisplay proj = EntityType.ITEM_DISPLAY.create(world);
         if (proj != null) {
            setupItemDisplay(proj, "minecraft:fire_charge", 0.82F, "center");
            proj.setPos(undead.getX(), undead.getEyeY() - 0.15, undead.getZ());
            proj.setNoGravity(true);
            proj.addTag("UndeadFireProj");
            Vec3 aim = target.getEyePosition().subtract(proj.position());
            if (aim.lengthSqr() < 0.001) {
               aim = undead.getLookAngle();
            }

            proj.setDeltaMovement(aim.normalize().scale(1.35));
            CompoundTag p = proj.getPersistentData();
            p.putBoolean("UndeadFireProj", true);
            p.putUUID("OwnerUUID", undead.getUUID());
            p.putInt("Life", 45);
            p.putFloat("Damage", 2.5F);
            p.putFloat("ExplosionDamage", 6.0F);
            p.putDouble("RangeTravelled", 0.0);
            world.addFreshEntity(proj);
         }
      }
   }

   /**
    * Moves like the icicle and stops at 28 blocks travelled or 45 ticks, whichever comes first.
    * The first non-ally in its 1.2-block box gets the fireball hit and the projectile is removed.
    */
   private static void tickFireProjectile(Display.ItemDisplay proj) {
      if (proj.level() instanceof ServerLevel world) {
         CompoundTag data = proj.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            proj.discard();
         } else {
            data.putInt("Life", life - 1);
            Vec3 move = proj.getDeltaMovement();
            if (move.lengthSqr() < 0.001) {
               proj.discard();
            } else {
               proj.teleportTo(proj.getX() + move.x, proj.getY() + move.y, proj.getZ() + move.z);
               proj.hurtMarked = true;
               data.putDouble("RangeTravelled", data.getDouble("RangeTravelled") + move.length());
               if (data.getDouble("RangeTravelled") > 28.0) {
                  proj.discard();
               } else {
                  LostSagaParticleHelper.force(world, ParticleTypes.FLAME, proj.getX(), proj.getY(), proj.getZ(), 7, 0.16, 0.16, 0.16, 0.02);
                  LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, proj.getX(), proj.getY(), proj.getZ(), 3, 0.12, 0.12, 0.12, 0.01);
                  LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), proj.position());
                  if (owner == null) {
                     proj.discard();
                  } else {
                     AABB hb = new AABB(
                        proj.getX() - 0.6,
                        proj.getY() - 0.6,
                        proj.getZ() - 0.6,
                        proj.getX() + 0.6,
                        proj.getY() + 0.6,
                        proj.getZ() + 0.6
                     );

                     for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hb, e -> e.isAlive() && !isAlly(e, owner))) {
                        applyFireballHit(world, owner, target, data.getFloat("Damage"), data.getFloat("ExplosionDamage"));
                        proj.discard();
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Each hit deals damage and sets at least 80 fire ticks without shortening a longer burn.
    * Stacks follow the same per-caster, 120-tick window rule as the ice hits; the third resets the
    * count and detonates a 3-block fire area with 100 burn ticks around the target.
    */
   private static void applyFireballHit(ServerLevel world, LivingEntity owner, LivingEntity target, float damage, float explosionDamage) {
      target.invulnerableTime = 0;
      hurtByUndeadSkill(world, owner, target, damage);
      target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 80));
      CompoundTag t = target.getPersistentData();
      UUID ownerId = owner.getUUID();
      if (!t.hasUUID("UndeadFireOwner") || !t.getUUID("UndeadFireOwner").equals(ownerId) || t.getInt("UndeadFireHitTimer") <= 0) {
         t.putUUID("UndeadFireOwner", ownerId);
         t.putInt("UndeadFireHits", 0);
      }

      int hits = t.getInt("UndeadFireHits") + 1;
      t.putInt("UndeadFireHits", hits);
      t.putInt("UndeadFireHitTimer", 120);
      spawnFireHitParticles(world, target, Math.min(3, hits));
      if (hits >= 3) {
         t.putInt("UndeadFireHits", 0);
         explodeFireArea(world, owner, target.position(), 3.0, explosionDamage, 100);
      }
   }

   /**
    * Starts a ten-step expanding ring of fire. A fresh cast UUID lets tickUndeadFireTrail tell
    * this cast's hits apart from an earlier one. Setting the delay to zero makes the first ring
    * fire on the very next tick.
    */
   private static void castFireHatTrail(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("FireHatCD", 400);
         data.putInt("FireTrailStep", 1);
         data.putInt("FireTrailDelay", 0);
         data.putUUID("FireTrailCastUUID", UUID.randomUUID());
         markSpecialCast(undead);
         animateCast(undead, 10, true);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.2F, 0.9F);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8F, 0.7F);
      }
   }

   /**
    * Each firing places eight flame patches at distance equal to the current step in every
    * FIRE_TRAIL_DIRS direction around the undead's current position, so the ring follows the
    * caster. The delay is reset to 3, and the decrement in tickUndead means a step fires every
    * third tick, ten steps in about 30 ticks.
    */
   private static void tickUndeadFireTrail(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         int step = data.getInt("FireTrailStep");
         if (step > 0) {
            int delay = data.getInt("FireTrailDelay");
            if (delay <= 0) {
               data.putInt("FireTrailDelay", 3);

               for (Vec3 dir : FIRE_TRAIL_DIRS) {
                  Vec3 pos = undead.position().add(0.0, 0.15, 0.0).add(dir.scale(step));
                  spawnFireTrailParticles(world, pos);
                  if (step == 1 || step == 5 || step == 10) {
                     world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.25F, 0.6F);
                  }

                  AABB hb = new AABB(pos.x - 0.8, pos.y - 0.5, pos.z - 0.8, pos.x + 0.8, pos.y + 2.0, pos.z + 0.8);

                  for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hb, e -> e.isAlive() && !isAlly(e, undead))) {
                     CompoundTag t = target.getPersistentData();
                     // A target records the cast UUID and step of its last trail hit. Overlapping
                     // patches in the same step therefore hit it once, but it can be hit again at
                     // later steps if the ring catches it again.
                     UUID castId = data.hasUUID("FireTrailCastUUID") ? data.getUUID("FireTrailCastUUID") : undead.getUUID();
                     String hitKey = "UndeadFireTrailHitStep";
                     if (t.hasUUID("UndeadFireTrailCastUUID") && t.getUUID("UndeadFireTrailCastUUID").equals(castId) && t.getInt(hitKey) == step) {
                        continue;
                     }

                     t.putUUID("UndeadFireTrailCastUUID", castId);
                     t.putInt(hitKey, step);
                     target.invulnerableTime = 0;
                     hurtByUndeadSkill(world, undead, target, 3.0F);
                     target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 80));
                     Vec3 push = dir.normalize();
                     // Knockback replaces the target's motion with a push of 0.55 outward along
                     // the patch direction and a small 0.18 lift.
                     target.setDeltaMovement(push.x * 0.55, 0.18, push.z * 0.55);
                     target.hurtMarked = true;
                  }
               }

               // After step 10 the trail stops and its cast UUID is removed.
               if (step >= 10) {
                  data.putInt("FireTrailStep", 0);
                  data.remove("FireTrailCastUUID");
               } else {
                  data.putInt("FireTrailStep", step + 1);
               }
            }
         }
      }
   }

   /**
    * Aims at the point where a 28-block ray toward the target's eyes first meets a block, or at
    * the target's feet if no block is in the way. A large fire charge display then appears 15
    * blocks above that point and falls at 0.85 per tick.
    */
   private static void castMeteor(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("FireMeteorCD", 200);
         markSpecialCast(undead);
         animateCast(undead, 10, true);
         Vec3 pos = findGroundOrTarget(undead, target, 28.0);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 0.7F);
         Display.ItemDisplay meteor = EntityType.ITEM_DISPLAY.create(world);
         if (meteor != null) {
            setupItemDisplay(meteor, "minecraft:fire_charge", 2.8F, "center");
            meteor.setPos(pos.x, pos.y + 15.0, pos.z);
            meteor.setNoGravity(true);
            meteor.setDeltaMovement(0.0, -0.85, 0.0);
            meteor.addTag("UndeadMeteor");
            CompoundTag d = meteor.getPersistentData();
            d.putBoolean("UndeadMeteor", true);
            d.putUUID("OwnerUUID", undead.getUUID());
            d.putDouble("TargetY", pos.y);
            d.putInt("Life", 80);
            d.putFloat("Damage", 5.0F);
            world.addFreshEntity(meteor);
         }
      }
   }

   /**
    * The meteor falls about 18 ticks before it reaches the stored ground height, well within its
    * 80-tick life. It explodes for 4-block radius fire damage when a non-ally enters its box or it
    * comes within 0.4 of the ground, and disappears without effect if the owner is gone.
    */
   private static void tickMeteor(Display.ItemDisplay meteor) {
      if (meteor.level() instanceof ServerLevel world) {
         CompoundTag data = meteor.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            meteor.discard();
         } else {
            data.putInt("Life", life - 1);
            Vec3 move = meteor.getDeltaMovement();
            meteor.teleportTo(meteor.getX() + move.x, meteor.getY() + move.y, meteor.getZ() + move.z);
            meteor.hurtMarked = true;
            LostSagaParticleHelper.force(world, ParticleTypes.FLAME, meteor.getX(), meteor.getY(), meteor.getZ(), 18, 0.35, 0.35, 0.35, 0.06);
            LostSagaParticleHelper.force(world, ParticleTypes.LAVA, meteor.getX(), meteor.getY(), meteor.getZ(), 4, 0.22, 0.22, 0.22, 0.03);
            LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, meteor.getX(), meteor.getY(), meteor.getZ(), 8, 0.28, 0.28, 0.28, 0.02);
            LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), meteor.position());
            if (owner == null) {
               meteor.discard();
            } else {
               boolean hit = !world.getEntitiesOfClass(
                     LivingEntity.class,
                     new AABB(
                        meteor.getX() - 1.2, meteor.getY() - 0.7, meteor.getZ() - 1.2, meteor.getX() + 1.2, meteor.getY() + 1.4, meteor.getZ() + 1.2
                     ),
                     e -> e.isAlive() && !isAlly(e, owner)
                  )
                  .isEmpty();
               if (hit || meteor.getY() <= data.getDouble("TargetY") + 0.4) {
                  Vec3 pos = meteor.position();
                  // Position is saved before discard because the explosion needs it after the
                  // entity is removed.
                  meteor.discard();
                  explodeFireArea(world, owner, pos, 4.0, data.getFloat("Damage"), 120);
               }
            }
         }
      }
   }

   /**
    * Applies the fire cape effect for 200 ticks and draws the same 7 rings of 20 points as the ice
    * cape, using flame particles with a slight spread speed.
    */
   private static void castFireCapeBuff(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         undead.getPersistentData().putInt("FireCapeCD", 400);
         markSpecialCast(undead);
         animateCast(undead, 9, true);
         undead.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_FIRE_CAPE, 200, 0, false, true, true));
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.35F, 0.8F);

         for (double r = 0.5; r <= 3.5; r += 0.5) {
            for (int i = 0; i < 20; i++) {
               double a = i * Math.PI * 0.1;
               LostSagaParticleHelper.force(
                  world, ParticleTypes.FLAME, undead.getX() + Math.cos(a) * r, undead.getY() + 0.1, undead.getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.02
               );
            }
         }
      }
   }

   /**
    * Shared blast for fireball stacks and meteors. The area is a square of side twice the radius,
    * from 1 below to 3 above the centre, not a sphere. Each non-ally takes damage and at least
    * burnTicks of fire.
    */
   private static void explodeFireArea(ServerLevel world, LivingEntity owner, Vec3 pos, double radius, float damage, int burnTicks) {
      LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, pos.x, pos.y + 0.6, pos.z, 2, 0.25, 0.25, 0.25, 0.0);
      LostSagaParticleHelper.force(world, ParticleTypes.FLAME, pos.x, pos.y + 0.6, pos.z, 42, radius * 0.35, 0.75, radius * 0.35, 0.11);
      LostSagaParticleHelper.force(world, ParticleTypes.LAVA, pos.x, pos.y + 0.4, pos.z, 8, radius * 0.25, 0.45, radius * 0.25, 0.05);
      world.playSound(null, pos.x, pos.y, pos.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.8F, 1.25F);
      AABB area = new AABB(pos.x - radius, pos.y - 1.0, pos.z - radius, pos.x + radius, pos.y + 3.0, pos.z + radius);

      for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, area, t -> t.isAlive() && !isAlly(t, owner))) {
         e.invulnerableTime = 0;
         hurtByUndeadSkill(world, owner, e, damage);
         e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), burnTicks));
         e.hurtMarked = true;
      }
   }

   /**
    * Chain lightning hits up to three entities in a chain. The first is whichever non-ally the
    * look ray crosses; failing that the AI's target, if alive and within 24. Each next link is the
    * nearest unused non-ally within 8 blocks of the previous link. A miss only draws a spark line
    * forward.
    */
   private static void shootChainLightning(UndeadEntity undead, LivingEntity firstHint) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("LightningChainCD", MAGIC_SHOOT_CD);
         animateCast(undead, 5, false);
         faceTarget(undead, firstHint);
         // faceTarget has just turned the undead toward the target, so the look ray usually points
         // at it; anything nearer on that ray is struck first instead.
         LivingEntity first = findTargetInSight(world, undead, 24.0);
         if (first == null && firstHint != null && firstHint.isAlive() && undead.distanceTo(firstHint) <= 24.0) {
            first = firstHint;
         }

         if (first == null) {
            strikeVisual(world, undead.getEyePosition(), undead.getEyePosition().add(undead.getLookAngle().normalize().scale(24.0)));
            world.playSound(null, undead.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.HOSTILE, 0.5F, 1.8F);
         } else {
            List<LivingEntity> chain = new ArrayList<>();
            Set<LivingEntity> used = new HashSet<>();
            chain.add(first);
            used.add(first);
            LivingEntity current = first;

            // Starting at 1 with the first link already added caps the chain at 3 entities, and
            // the used set stops an entity from being hit twice in one cast.
            for (int i = 1; i < 3; i++) {
               LivingEntity next = findNearestChainTarget(world, undead, current, used, 8.0);
               if (next == null) {
                  break;
               }

               chain.add(next);
               used.add(next);
               current = next;
            }

            Vec3 lastPos = undead.getEyePosition();

            // Sparks are drawn from the previous link's mid-height to the next, so the zigzag
            // follows the actual order of hits, each for 3 damage with light knockback.
            for (LivingEntity target : chain) {
               Vec3 targetPos = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
               strikeVisual(world, lastPos, targetPos);
               applyLightningHit(world, undead, target, 3.0F, false);
               lastPos = targetPos;
            }

            world.playSound(null, undead.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 0.75F, 1.6F);
         }
      }
   }

   /**
    * Uses the AI's target if it is alive and within 28 blocks, otherwise searches again. A null or
    * allied result casts nothing visible, but the cooldown and global gap are still spent.
    */
   private static void castThunderAutoAim(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("LightningThunderCD", 100);
         markSpecialCast(undead);
         animateCast(undead, 8, true);
         faceTarget(undead, target);
         LivingEntity hit = target;
         if (target == null || !target.isAlive() || undead.distanceTo(target) > 28.0) {
            hit = getOrFindTarget(undead, 28.0);
         }

         if (hit != null && !isAlly(hit, undead)) {
            strikeThunder(world, undead, hit, 5.0F);
            world.playSound(null, undead.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 1.25F, 0.9F);
            LostSagaParticleHelper.force(
               world, ParticleTypes.ELECTRIC_SPARK, undead.getX(), undead.getY() + 1.0, undead.getZ(), 45, 1.0, 0.8, 1.0, 0.12
            );
         }
      }
   }

   /**
    * Starts a 200-tick buff that draws the spiral each tick and lets onIncomingDamage strike
    * attackers. The stored 10 damage is what strikeLightningAttacker reads.
    */
   private static void castLightningHatBuff(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("LightningHatCD", 400);
         data.putInt("LightningHatBuffTimer", 200);
         data.putFloat("LightningHatDamage", 10.0F);
         markSpecialCast(undead);
         animateCast(undead, 8, true);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 0.8F, 1.4F);
         LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, undead.getX(), undead.getY() + 1.0, undead.getZ(), 35, 0.6, 0.8, 0.6, 0.08);
      }
   }

   /**
    * Collects living entities in the box swept along the look direction, keeps those whose box
    * enlarged by 0.6 is crossed by the eye-to-end segment, and returns the nearest by squared
    * distance; allies of the caster are skipped.
    */
   private static LivingEntity findTargetInSight(ServerLevel world, LivingEntity caster, double range) {
      Vec3 start = caster.getEyePosition();
      Vec3 look = caster.getLookAngle().normalize();
      Vec3 end = start.add(look.scale(range));
      AABB box = caster.getBoundingBox().expandTowards(look.scale(range)).inflate(1.2);
      LivingEntity best = null;
      double bestDist = Double.MAX_VALUE;

      for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
         if (target.isAlive() && !isAlly(target, caster) && target.getBoundingBox().inflate(0.6).clip(start, end).isPresent()) {
            double dist = caster.distanceToSqr(target);
            if (dist < bestDist) {
               bestDist = dist;
               best = target;
            }
         }
      }

      return best;
   }

   /**
    * Nearest alive non-ally within range of the previous link that is not already in the chain;
    * null when nobody qualifies, which ends the chain early.
    */
   private static LivingEntity findNearestChainTarget(ServerLevel world, LivingEntity owner, LivingEntity from, Set<LivingEntity> used, double range) {
      AABB box = from.getBoundingBox().inflate(range);
      LivingEntity best = null;
      double bestDist = Double.MAX_VALUE;

      for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, box)) {
         if (target.isAlive() && !used.contains(target) && !isAlly(target, owner)) {
            double dist = from.distanceToSqr(target);
            if (dist < bestDist) {
               bestDist = dist;
               best = target;
            }
         }
      }

      return best;
   }

   /**
    * The lightning bolt is visual only, so it neither damages nor sets fire; the real damage and
    * knockback come from applyLightningHit with the thunder flag.
    */
   private static void strikeThunder(ServerLevel world, LivingEntity owner, LivingEntity target, float damage) {
      LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
      if (bolt != null) {
         bolt.moveTo(Vec3.atBottomCenterOf(target.blockPosition()));
         bolt.setVisualOnly(true);
         world.addFreshEntity(bolt);
      }

      applyLightningHit(world, owner, target, damage, true);
   }

   /**
    * Knockback points horizontally away from the owner. If the two stand on the same spot it uses
    * the owner's flat look direction, and if that is vertical it uses +Z, so normalize always gets
    * a non-zero vector. Thunder hits lift harder (0.45 against 0.25) and draw more sparks.
    */
   private static void applyLightningHit(ServerLevel world, LivingEntity owner, LivingEntity target, float damage, boolean thunder) {
      if (target.isAlive() && !isAlly(target, owner)) {
         target.invulnerableTime = 0;
         hurtByUndeadSkill(world, owner, target, damage);
         Vec3 kb = target.position().subtract(owner.position()).multiply(1.0, 0.0, 1.0);
         if (kb.lengthSqr() < 0.001) {
            kb = owner.getLookAngle().multiply(1.0, 0.0, 1.0);
         }

         if (kb.lengthSqr() < 0.001) {
            kb = new Vec3(0.0, 0.0, 1.0);
         }

         kb = kb.normalize();
         target.setDeltaMovement(kb.x * 0.35, thunder ? 0.45 : 0.25, kb.z * 0.35);
         target.hurtMarked = true;
         LostSagaParticleHelper.force(
            world, ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), thunder ? 45 : 25, 0.45, 0.55, 0.45, 0.12
         );
         LostSagaParticleHelper.force(
            world, LIGHTNING_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), thunder ? 18 : 10, 0.35, 0.45, 0.35, 0.0
         );
         world.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, thunder ? 0.85F : 0.55F, thunder ? 1.2F : 1.7F);
      }
   }

   /**
    * Spaces sparks about four per block with at least five points. Example: a 10-block line gives
    * ceil(40) = 40 steps and 41 particles from start to end inclusive.
    */
   private static void strikeVisual(ServerLevel world, Vec3 from, Vec3 to) {
      double dist = from.distanceTo(to);
      int steps = Math.max(4, (int)Math.ceil(dist * 4.0));

      for (int i = 0; i <= steps; i++) {
         double t = i / (double)steps;
         double x = from.x + (to.x - from.x) * t;
         double y = from.y + (to.y - from.y) * t;
         double z = from.z + (to.z - from.z) * t;
         LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.04, 0.04, 0.04, 0.0);
      }
   }

   /**
    * Three sparks spaced 120 degrees apart circle at radius 0.85. Each rises from the feet to the
    * top of the bounding box over a 28-tick cycle, and they start 8 ticks apart so they climb at
    * different heights. Every 20th tick adds a burst and a chime.
    */
   private static void spawnLightningSpiral(ServerLevel world, UndeadEntity undead) {
      double baseY = undead.getY() + 0.2;
      double height = undead.getBbHeight();
      double radius = 0.85;

      for (int i = 0; i < 3; i++) {
         double angle = undead.tickCount * 0.55 + i * Math.PI * 2.0 / 3.0;
         double y = baseY + ((undead.tickCount + i * 8) % 28) / 28.0 * height;
         double x = undead.getX() + Math.cos(angle) * radius;
         double z = undead.getZ() + Math.sin(angle) * radius;
         LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
         if (undead.tickCount % 20 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.ELECTRIC_SPARK, x, y + 0.05, z, 3, 0.08, 0.08, 0.08, 0.01);
         }
      }

      if (undead.tickCount % 20 == 0) {
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.35F, 1.8F);
      }
   }

   /**
    * Falls back to 10 damage if the stored value is missing or not positive, so a buff timer
    * carried over without its damage key still strikes.
    */
   private static void strikeLightningAttacker(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         float damage = undead.getPersistentData().getFloat("LightningHatDamage");
         if (damage <= 0.0F) {
            damage = 10.0F;
         }

         strikeThunder(world, undead, target, damage);
      }
   }

   /**
    * Raises a 3-wide, 5-deep field of rubble in front of the undead. Each column takes the block
    * found at or a little below its feet and becomes a block display that bursts up after a delay
    * that grows with distance, so the wave rolls outward.
    */
   private static void castBerserkRupture(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("BerserkRuptureCD", 200);
         markSpecialCast(undead);
         animateCast(undead, 12, true);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 0.8F, 0.6F);
         Vec3 look = undead.getLookAngle();
         Vec3 forward = new Vec3(look.x, 0.0, look.z);
         if (forward.lengthSqr() < 0.001) {
            forward = new Vec3(0.0, 0.0, 1.0);
         }

         forward = forward.normalize();
         Vec3 right = new Vec3(-forward.z, 0.0, forward.x);

         for (int d = 1; d <= 5; d++) {
            for (int w = -1; w <= 1; w++) {
               double px = undead.getX() + forward.x * d + right.x * w;
               double pz = undead.getZ() + forward.z * d + right.z * w;
               BlockPos pos = BlockPos.containing(px, undead.getY(), pz);

               // Walks down through air and non-full blocks until it finds one that renders solid
               // or has gone 3 blocks below the undead; if none is found, dirt is shown instead.
               while ((world.isEmptyBlock(pos) || !world.getBlockState(pos).isSolidRender(world, pos)) && pos.getY() > undead.getY() - 3.0) {
                  pos = pos.below();
               }

               BlockState state = world.getBlockState(pos);
               if (state.isAir() || !state.isSolidRender(world, pos)) {
                  state = Blocks.DIRT.defaultBlockState();
               }

               Display.ItemDisplay rubble = EntityType.ITEM_DISPLAY.create(world);
               if (rubble != null) {
                  double startY = pos.getY() + 0.5;
                  rubble.setPos(pos.getX() + 0.5, startY - 1.0, pos.getZ() + 0.5);
                  // Display fields are set by saving the fresh entity to NBT, editing item and
                  // transformation, and loading it back. The block id is also saved separately so
                  // the landing particles can show the same block.
                  CompoundTag tag = new CompoundTag();
                  rubble.saveWithoutId(tag);
                  tag.putString("item_display", "fixed");
                  tag.put("transformation", createBlockTransform());
                  CompoundTag itemTag = new CompoundTag();
                  itemTag.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                  itemTag.putInt("count", 1);
                  tag.put("item", itemTag);
                  rubble.load(tag);
                  rubble.addTag("UndeadBerserkRubble");
                  CompoundTag r = rubble.getPersistentData();
                  r.putBoolean("UndeadBerserkRubble", true);
                  // A negative life is a countdown before eruption: row d waits 2·d ticks, so the
                  // first row rises after 2 ticks and the fifth after 10.
                  r.putInt("Life", -(d * 2));
                  r.putDouble("Vy", 0.5 + world.random.nextDouble() * 0.1);
                  r.putDouble("StartY", startY);
                  r.putUUID("OwnerUUID", undead.getUUID());
                  r.putFloat("Damage", 5.0F);
                  r.putString("BlockID", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                  world.addFreshEntity(rubble);
               }
            }
         }
      }
   }

   /**
    * Two phases. While life is negative it counts up, and when it reaches zero the rubble snaps up
    * to StartY and damages non-allies with an upward launch. From then on it flies on a ballistic
    * arc, losing 0.08 upward speed per tick, until it falls back to StartY and bursts into
    * particles.
    */
   private static void tickBerserkRubble(Display.ItemDisplay rubble) {
      if (rubble.level() instanceof ServerLevel world) {
         CompoundTag data = rubble.getPersistentData();
         int life = data.getInt("Life");
         if (life < 0) {
            data.putInt("Life", life + 1);
            if (life + 1 == 0) {
               rubble.setPos(rubble.getX(), data.getDouble("StartY"), rubble.getZ());
               world.playSound(null, rubble.getX(), rubble.getY(), rubble.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.4F, 0.8F);
               world.playSound(null, rubble.getX(), rubble.getY(), rubble.getZ(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 0.3F, 0.5F);
               LostSagaParticleHelper.force(
                  world, ParticleTypes.CAMPFIRE_COSY_SMOKE, rubble.getX(), data.getDouble("StartY"), rubble.getZ(), 5, 0.3, 0.2, 0.3, 0.05
               );
               LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), rubble.position());
               if (owner != null) {
                  AABB hitBox = rubble.getBoundingBox().inflate(0.8, 1.5, 0.8);

                  for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && !isAlly(e, owner))) {
                     // BerserkHitCD on the target lasts 10 ticks, so neighbouring rubble columns
                     // erupting within half a second of each other hit the same entity only once.
                     if (target.getPersistentData().getInt("BerserkHitCD") <= 0) {
                        target.invulnerableTime = 0;
                        hurtByUndeadSkill(world, owner, target, data.getFloat("Damage"));
                        target.setDeltaMovement(0.0, 0.8, 0.0);
                        target.hurtMarked = true;
                        target.getPersistentData().putInt("BerserkHitCD", 10);
                     }
                  }
               }
            }
         } else {
            // Example: a start speed of 0.5 rises by 0.42, 0.34, 0.26, 0.18, 0.10 and 0.02, about
            // 1.3 blocks, then falls back. The life > 2 check ignores the first arc ticks so the
            // landing test cannot end the arc as it starts.
            double vy = data.getDouble("Vy") - 0.08;
            data.putDouble("Vy", vy);
            rubble.setPos(rubble.getX(), rubble.getY() + vy, rubble.getZ());
            rubble.hurtMarked = true;
            if (life > 2 && rubble.getY() <= data.getDouble("StartY")) {
               String blockId = data.getString("BlockID");
               Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
               // A block id that no longer parses to a registered block falls back to dirt for the
               // landing particles.
               BlockState state = block != null ? block.defaultBlockState() : Blocks.DIRT.defaultBlockState();
               LostSagaParticleHelper.force(
                  world,
                  new BlockParticleOption(ParticleTypes.BLOCK, state),
                  rubble.getX(),
                  data.getDouble("StartY"),
                  rubble.getZ(),
                  15,
                  0.3,
                  0.2,
                  0.3,
                  0.05
               );
               LostSagaParticleHelper.force(world, ParticleTypes.LARGE_SMOKE, rubble.getX(), data.getDouble("StartY"), rubble.getZ(), 3, 0.3, 0.2, 0.3, 0.02);
               rubble.discard();
            } else {
               data.putInt("Life", life + 1);
            }
         }
      }
   }

   private static void castBerserkBuff(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         undead.getPersistentData().putInt("BerserkBuffCD", 400);
         markSpecialCast(undead);
         animateCast(undead, 10, true);
         undead.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.NEW_BERSERK, 200, 0, false, true, true));
         undead.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 0, false, false, true));
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.0F, 0.8F);
         LostSagaParticleHelper.force(world, ParticleTypes.ANGRY_VILLAGER, undead.getX(), undead.getY() + 1.0, undead.getZ(), 20, 0.7, 0.6, 0.7, 0.05);
      }
   }

   /**
    * Swaps the sword for the war horn item and stuns every non-ally in a 30 by 10 by 30 box for
    * 100 ticks. It then holds still for 60 ticks through tickWarHornActive; the 60-tick cast lock
    * matches that.
    */
   private static void castWarHorn(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("WarHornCD", 300);
         data.putBoolean("UndeadWarHornActive", true);
         data.putInt("UndeadWarHornTimer", 60);
         markSpecialCast(undead);
         animateCast(undead, 60, true);
         undead.getNavigation().stop();
         undead.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LostSagaItemModItems.WAR_HORN_SKILL.get()));
         undead.swing(InteractionHand.MAIN_HAND, true);
         world.playSound(
            null,
            undead.blockPosition(),
            BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("minecraft:item.goat_horn.sound.5")),
            SoundSource.HOSTILE,
            3.0F,
            1.0F
         );
         LostSagaParticleHelper.force(world, ParticleTypes.NOTE, undead.getX(), undead.getY() + 1.4, undead.getZ(), 18, 0.8, 0.45, 0.8, 0.03);
         AABB aoeBox = new AABB(
            undead.getX() - 15.0, undead.getY() - 5.0, undead.getZ() - 15.0, undead.getX() + 15.0, undead.getY() + 5.0, undead.getZ() + 15.0
         );

         for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, aoeBox, e -> e.isAlive() && !isAlly(e, undead))) {
            applyWarHornStun(target, 100);
         }
      }
   }

   /**
    * Called instead of normal AI while the horn is active. It zeroes horizontal motion and keeps
    * the crouch each tick, swings with notes every 10 ticks, and when the timer runs out clears
    * the flag and gives back the berserk sword.
    */
   private static void tickWarHornActive(UndeadEntity undead) {
      CompoundTag data = undead.getPersistentData();
      int timer = data.getInt("UndeadWarHornTimer");
      Vec3 cur = undead.getDeltaMovement();
      undead.getNavigation().stop();
      undead.setDeltaMovement(0.0, cur.y, 0.0);
      undead.hurtMarked = true;
      undead.setShiftKeyDown(true);
      if (timer > 0) {
         data.putInt("UndeadWarHornTimer", timer - 1);
         if (timer % 10 == 0 && undead.level() instanceof ServerLevel world) {
            LostSagaParticleHelper.force(world, ParticleTypes.NOTE, undead.getX(), undead.getY() + 1.4, undead.getZ(), 4, 0.45, 0.25, 0.45, 0.02);
            undead.swing(InteractionHand.MAIN_HAND, true);
         }
      } else {
         data.putBoolean("UndeadWarHornActive", false);
         data.remove("UndeadWarHornTimer");
         undead.setShiftKeyDown(false);
         undead.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LostSagaItemModItems.BERSERK_SWORD.get()));
      }
   }

   /**
    * Sets the stun flags on the victim's persistent data, applies the stun effect for the given
    * ticks and stops its motion at once.
    */
   private static void applyWarHornStun(LivingEntity target, int durationTicks) {
      CompoundTag nbt = target.getPersistentData();
      nbt.putBoolean("WarHornLostSagaStunActive", true);
      nbt.putInt("WarHornLostSagaStunHits", 0);
      target.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, durationTicks, 0, false, true, true));
      target.setDeltaMovement(Vec3.ZERO);
      target.hurtMarked = true;
   }

   /**
    * Schedules three heal pulses 20 ticks apart, each restoring 6 health, up to 18 in all. The
    * pink glow lasts 65 ticks, long enough to outlast the roughly 60-tick heal before
    * tickMedicHeal removes it.
    */
   private static void castMedicHeal(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("MedicHealCD", 220);
         data.putInt("MedicHealPulsesLeft", 3);
         data.putInt("MedicHealPulseTick", 20);
         markSpecialCast(undead);
         animateCast(undead, 12, true);
         setMedicPinkGlow(undead, world, true, 65);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.HOSTILE, 1.0F, 1.45F);
         LostSagaParticleHelper.force(world, MEDIC_PINK, undead.getX(), undead.getY() + 1.0, undead.getZ(), 22, 0.45, 0.55, 0.45, 0.02);
         LostSagaParticleHelper.force(world, ParticleTypes.HEART, undead.getX(), undead.getY() + 1.2, undead.getZ(), 6, 0.45, 0.4, 0.45, 0.0);
      }
   }

   /**
    * Counts the pulse timer down here rather than in tickUndead. Between pulses it shows small
    * particles every 5 ticks; when a pulse fires it heals and either reloads the 20-tick timer or,
    * after the last pulse, removes the keys and the glow.
    */
   private static void tickMedicHeal(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         int tick = data.getInt("MedicHealPulseTick") - 1;
         if (tick > 0) {
            data.putInt("MedicHealPulseTick", tick);
            if (undead.tickCount % 5 == 0) {
               LostSagaParticleHelper.force(world, MEDIC_PINK, undead.getX(), undead.getY() + 1.05, undead.getZ(), 3, 0.35, 0.4, 0.35, 0.01);
               LostSagaParticleHelper.force(world, ParticleTypes.HEART, undead.getX(), undead.getY() + 1.35, undead.getZ(), 1, 0.25, 0.25, 0.25, 0.0);
            }
         } else {
            undead.heal(6.0F);
            LostSagaParticleHelper.force(world, ParticleTypes.HEART, undead.getX(), undead.getY() + undead.getBbHeight() * 0.55, undead.getZ(), 8, 0.5, 0.5, 0.5, 0.0);
            world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.9F, 1.2F);
            int left = data.getInt("MedicHealPulsesLeft") - 1;
            if (left <= 0) {
               data.remove("MedicHealPulsesLeft");
               data.remove("MedicHealPulseTick");
               setMedicPinkGlow(undead, world, false, 0);
            } else {
               data.putInt("MedicHealPulsesLeft", left);
               data.putInt("MedicHealPulseTick", 20);
            }
         }
      }
   }

   /**
    * Starts a 24-tick windup that freezes the undead; when it ends, tickMedicResetDelay resets
    * cooldowns for nearby players. The target UUID is stored but the release only uses the
    * undead's own position.
    */
   private static void castMedicResetCooldown(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("MedicResetCD", 600);
         data.putInt("MedicResetCastDelay", 24);
         if (target != null) {
            data.putUUID("MedicResetTarget", target.getUUID());
         }

         markSpecialCast(undead);
         animateCast(undead, 24, true);
         faceTarget(undead, target);
         undead.getNavigation().stop();
         undead.setDeltaMovement(0.0, undead.getDeltaMovement().y, 0.0);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 0.8F, 1.65F);
         LostSagaParticleHelper.force(world, MEDIC_PINK, undead.getX(), undead.getY() + 1.0, undead.getZ(), 18, 0.45, 0.55, 0.45, 0.02);
      }
   }

   /**
    * Counts the windup down itself, holding the undead still each tick. The burst fires when the
    * stored delay is 1 or less, so a delay of 24 releases on the 24th call.
    */
   private static void tickMedicResetDelay(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         int delay = data.getInt("MedicResetCastDelay");
         if (delay > 1) {
            data.putInt("MedicResetCastDelay", delay - 1);
            undead.getNavigation().stop();
            undead.setDeltaMovement(0.0, undead.getDeltaMovement().y, 0.0);
            undead.hurtMarked = true;
            if (delay % 6 == 0) {
               LostSagaParticleHelper.force(world, MEDIC_WHITE, undead.getX(), undead.getY() + 1.1, undead.getZ(), 6, 0.35, 0.35, 0.35, 0.01);
            }
         } else {
            data.remove("MedicResetCastDelay");
            data.remove("MedicResetTarget");
            Vec3 center = undead.position();
            world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 1.0F, 1.8F);
            LostSagaParticleHelper.force(world, MEDIC_PINK, center.x, center.y + 1.0, center.z, 70, 3.0, 1.2, 3.0, 0.12);
            LostSagaParticleHelper.force(world, MEDIC_WHITE, center.x, center.y + 1.0, center.z, 70, 3.0, 1.2, 3.0, 0.12);
            LostSagaParticleHelper.force(world, ParticleTypes.POOF, center.x, center.y + 0.9, center.z, 40, 3.0, 0.9, 3.0, 0.08);
            AABB area = new AABB(center.x - 6.0, center.y - 3.0, center.z - 6.0, center.x + 6.0, center.y + 3.0, center.z + 6.0);

            // Every living player in survival or adventure within a 12 by 6 by 12 box around the
            // undead gets the reset, whoever they are fighting for.
            for (Player player : world.getEntitiesOfClass(Player.class, area, p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
               resetPlayerCooldowns(player);
               LostSagaParticleHelper.force(world, ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.35, 0.55, 0.35, 0.04);
            }
         }
      }
   }

   /**
    * Clears a player's cooldown state as widely as it can: both cast-lock handlers, every item
    * cooldown, every persistent key whose name looks like a cooldown or cast lock, a fixed list of
    * keys, position locks and any forced pose.
    */
   private static void resetPlayerCooldowns(Player player) {
      if (player != null) {
         // Any exception from either unlock call is caught and ignored, so the item and NBT resets
         // below still run.
         try {
            GlobalCastHandler.unlock(player);
         } catch (Exception e) {
         }

         if (player instanceof ServerPlayer serverPlayer) {
            try {
               LostSagaCastLockHandler.unlock(serverPlayer);
            } catch (Exception e) {
            }
         }

         // Walks the whole item registry, so every item on cooldown for this player is released,
         // whatever mod added it.
         for (Item item : BuiltInRegistries.ITEM) {
            player.getCooldowns().removeCooldown(item);
         }

         CompoundTag data = player.getPersistentData();

         // Iterates over a copy of the key set because keys may be removed inside the loop. Keys
         // holding an int (NBT tag id 3) are set to 0 and any other type is removed.
         for (String key : new ArrayList<>(data.getAllKeys())) {
            String lower = key.toLowerCase();
            if (isCooldownLikeKey(lower) || isCastLockLikeKey(lower)) {
               if (data.contains(key, 3)) {
                  data.putInt(key, 0);
               } else {
                  data.remove(key);
               }
            }
         }

         // Each of these keys is written as an int 0 even if it was absent, so they all exist on
         // the player afterwards.
         String[] hardKeys = new String[]{
            "LsActiveSlot",
            "LsCastLockTimer",
            "LostSagaHardCastLockTicks",
            "GlobalSkillCooldown",
            "LostSagaSkillCooldown",
            "LsSkillCooldown",
            "SkillCooldown",
            "WeaponCooldown",
            "ArmorCooldown",
            "HelmCooldown",
            "HelmetCooldown",
            "AccCooldown",
            "AccessoryCooldown",
            "Weapon_CD",
            "Armor_CD",
            "Helm_CD",
            "Helmet_CD",
            "Acc_CD",
            "Accessory_CD",
            "SlotASD_CD",
            "SlotAS_CD",
            "SlotAD_CD",
            "SlotA_CD",
            "SlotS_CD",
            "SlotD_CD",
            "SlotWeapon_CD",
            "SlotArmor_CD",
            "SlotHelm_CD",
            "SlotHelmet_CD",
            "SlotAcc_CD",
            "SlotAccessory_CD"
         };

         for (String key : hardKeys) {
            data.putInt(key, 0);
         }

         // Removes stored lock position and rotation keys and clears shift and forced pose, which
         // releases a player held in place by a cast.
         data.remove("LockX");
         data.remove("LockY");
         data.remove("LockZ");
         data.remove("LockYaw");
         data.remove("LockPitch");
         data.remove("LsLockedGearSet");
         data.remove("IsRootedOnly");
         player.setShiftKeyDown(false);
         player.setForcedPose(null);
      }
   }

   /**
    * Case-insensitive match on the lower-cased key. Example: "IceShootCD" becomes "iceshootcd",
    * which ends with "cd" and matches; so does any key containing "cooldown", "_cd", "lcd" or
    * "rcd".
    */
   private static boolean isCooldownLikeKey(String lower) {
      if (lower != null && !lower.isEmpty()) {
         return lower.contains("cooldown") || lower.endsWith("_cd") || lower.contains("_cd") || lower.endsWith("cd") || lower.contains("lcd") || lower.contains("rcd")
               ;
      } else {
         return false;
      }
   }

   /**
    * Example: "LsCastLockTimer" lower-cased contains "castlock" and matches, and so does
    * "MedicResetCastDelay" through "castdelay".
    */
   private static boolean isCastLockLikeKey(String lower) {
      if (lower != null && !lower.isEmpty()) {
         return lower.contains("castlock")
               || lower.contains("cast_lock")
               || lower.contains("castdelay")
               || lower.contains("cast_delay")
               || lower.contains("animtimer")
               || lower.contains("active_slot")
               || lower.equals("lsactiveslot")
            ;
      } else {
         return false;
      }
   }

   /**
    * The glowing outline takes the colour of the entity's scoreboard team. The shared team is
    * created on first use and recoloured light purple on every call, and the undead joins it by
    * scoreboard name while glowing and leaves it when the glow is removed.
    */
   private static void setMedicPinkGlow(LivingEntity entity, ServerLevel level, boolean glow, int durationTicks) {
      Scoreboard board = level.getScoreboard();
      PlayerTeam team = board.getPlayerTeam("UndeadMedicPinkTeam");
      if (team == null) {
         team = board.addPlayerTeam("UndeadMedicPinkTeam");
      }

      team.setColor(ChatFormatting.LIGHT_PURPLE);
      if (glow) {
         board.addPlayerToTeam(entity.getScoreboardName(), team);
         entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, durationTicks, 0, false, false, false));
      } else {
         board.removePlayerFromTeam(entity.getScoreboardName());
         entity.removeEffect(MobEffects.GLOWING);
      }
   }

   /**
    * Shows vanish particles, moves the undead to a free spot behind the target found by
    * getSafeBehindTarget, clears its motion and fall distance, turns it back to face the target
    * and blinds the target for 60 ticks.
    */
   private static void castReaperTeleport(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world && target != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("ReaperTeleportCD", 100);
         markSpecialCast(undead);
         animateCast(undead, 8, true);
         faceTarget(undead, target);
         spawnReaperVanish(world, undead.position().add(0.0, 1.0, 0.0));
         Vec3 destination = getSafeBehindTarget(undead, target);
         undead.teleportTo(destination.x, destination.y, destination.z);
         undead.setDeltaMovement(0.0, 0.0, 0.0);
         undead.hurtMarked = true;
         undead.fallDistance = 0.0F;
         faceTarget(undead, target);
         spawnReaperAppear(world, undead.position().add(0.0, 1.0, 0.0));
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.35F);
         target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, true, true));
      }
   }

   /**
    * Behind means opposite the target's horizontal look. If the target looks straight up or down,
    * the direction from undead to target is used, and then the target's yaw. Points 1.35, 1.8 and
    * 2.2 blocks back, then 0.7 to either side of the first, are tried in order; if none is free,
    * 1.5 blocks back is used without a collision check.
    */
   private static Vec3 getSafeBehindTarget(UndeadEntity undead, LivingEntity target) {
      ServerLevel world = (ServerLevel)undead.level();
      Vec3 targetLook = target.getLookAngle();
      Vec3 flatBack = new Vec3(-targetLook.x, 0.0, -targetLook.z);
      if (flatBack.lengthSqr() < 0.001) {
         flatBack = target.position().subtract(undead.position()).multiply(1.0, 0.0, 1.0);
      }

      if (flatBack.lengthSqr() < 0.001) {
         flatBack = Vec3.directionFromRotation(0.0F, target.getYRot()).scale(-1.0);
      }

      flatBack = flatBack.normalize();
      Vec3 right = new Vec3(-flatBack.z, 0.0, flatBack.x).normalize();
      Vec3[] candidates = new Vec3[]{
         target.position().add(flatBack.scale(1.35)),
         target.position().add(flatBack.scale(1.8)),
         target.position().add(flatBack.scale(2.2)),
         target.position().add(flatBack.scale(1.35)).add(right.scale(0.7)),
         target.position().add(flatBack.scale(1.35)).add(right.scale(-0.7))
      };

      for (Vec3 base : candidates) {
         Vec3 safe = findSafeGround(world, undead, base);
         if (safe != null) {
            return safe;
         }
      }

      return target.position().add(flatBack.scale(1.5));
   }

   /**
    * Tries heights from one block above the floor of the candidate's y down to three below, and
    * returns the first where a box the size of the undead fits without collision. Example: base y
    * 64.7 tries 65, 64, 63, 62 and 61, then gives null.
    */
   private static Vec3 findSafeGround(ServerLevel world, UndeadEntity undead, Vec3 base) {
      double width = undead.getBbWidth() / 2.0;
      double height = undead.getBbHeight();

      for (int yOff = 1; yOff >= -3; yOff--) {
         double x = base.x;
         double y = Math.floor(base.y) + yOff;
         double z = base.z;
         AABB box = new AABB(x - width, y, z - width, x + width, y + height, z + width);
         if (world.noCollision(undead, box)) {
            return new Vec3(x, y, z);
         }
      }

      return null;
   }

   /**
    * Hands the chain shot to ReaperRobeHandler with the 60-tick stun length after paying the
    * cooldown and cast costs and showing cast effects.
    */
   private static void castReaperRobe(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world && target != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("ReaperRobeCD", 140);
         markSpecialCast(undead);
         animateCast(undead, 8, true);
         faceTarget(undead, target);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.CHAIN_PLACE, SoundSource.HOSTILE, 1.1F, 0.7F);
         LostSagaParticleHelper.force(world, REAPER_PURPLE, undead.getX(), undead.getY() + 1.0, undead.getZ(), 14, 0.35, 0.45, 0.35, 0.01);
         ReaperRobeHandler.shootChainFromCaster(undead, REAPER_CRUCIFY_STUN_TICKS);
      }
   }

   /**
    * Launches a chain item display from just in front of the undead's eyes, moving 1.05 blocks per
    * tick along the look direction; its 28-tick life gives it about 29 blocks of reach.
    */
   private static void spawnReaperRobeChain(ServerLevel world, UndeadEntity undead) {
      Vec3 look = undead.getLookAngle().normalize();
      Vec3 start = undead.getEyePosition().add(look.scale(0.7)).subtract(0.0, 0.25, 0.0);
      Display.ItemDisplay chain = EntityType.ITEM_DISPLAY.create(world);
      if (chain != null) {
         setupItemDisplay(chain, "minecraft:chain", 0.85F, "none");
         chain.setPos(start.x, start.y, start.z);
         chain.setYRot(undead.getYRot());
         chain.setXRot(undead.getXRot());
         chain.setNoGravity(true);
         chain.setDeltaMovement(look.scale(1.05));
         chain.addTag("UndeadReaperRobeChain");
         CompoundTag d = chain.getPersistentData();
         d.putBoolean("UndeadReaperRobeChain", true);
         d.putUUID("OwnerUUID", undead.getUUID());
         d.putInt("Life", 28);
         d.putInt("CcTicks", REAPER_CRUCIFY_STUN_TICKS);
         world.addFreshEntity(chain);
         world.playSound(null, start.x, start.y, start.z, SoundEvents.CHAIN_PLACE, SoundSource.HOSTILE, 1.0F, 0.55F);
         LostSagaParticleHelper.force(world, REAPER_DARK, start.x, start.y, start.z, 20, 0.25, 0.25, 0.25, 0.02);
      }
   }

   /**
    * Moves the chain like the other projectiles and crucifies the first non-ally in its box that
    * is not already crucified by either key family, then removes itself; already crucified
    * entities are passed over.
    */
   private static void tickReaperRobeChain(Display.ItemDisplay chain) {
      if (chain.level() instanceof ServerLevel world) {
         CompoundTag data = chain.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            chain.discard();
         } else {
            data.putInt("Life", life - 1);
            Vec3 move = chain.getDeltaMovement();
            if (move.lengthSqr() < 0.001) {
               chain.discard();
            } else {
               chain.teleportTo(chain.getX() + move.x, chain.getY() + move.y, chain.getZ() + move.z);
               chain.hurtMarked = true;
               Vec3 pos = chain.position();
               LostSagaParticleHelper.force(world, REAPER_PURPLE, pos.x, pos.y, pos.z, 2, 0.1, 0.1, 0.1, 0.01);
               LostSagaParticleHelper.force(world, REAPER_DARK, pos.x, pos.y, pos.z, 1, 0.08, 0.08, 0.08, 0.01);
               LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), pos);
               if (owner == null) {
                  chain.discard();
               } else {
                  AABB hitBox = new AABB(pos.x - 0.85, pos.y - 0.85, pos.z - 0.85, pos.x + 0.85, pos.y + 0.85, pos.z + 0.85);

                  for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, hitBox, e -> e.isAlive() && !isAlly(e, owner))) {
                     if (target.getPersistentData().getBoolean("UndeadReaperCrucified")
                        || target.getPersistentData().getBoolean("ReaperRobeCrucified")) {
                        continue;
                     }

                     crucifyUndeadReaperTarget(world, owner, target, REAPER_CRUCIFY_STUN_TICKS);
                     chain.discard();
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Delegates to ReaperRobeHandler with the 60-tick stun length.
    */
   private static void crucifyUndeadReaperTarget(ServerLevel world, LivingEntity owner, LivingEntity target, int ccTicks) {
      ReaperRobeHandler.crucifyTargetFromCaster(world, owner, target, REAPER_CRUCIFY_STUN_TICKS);
   }

   /**
    * Holds a crucified entity in place each tick: no gravity, motion or fall damage, mob AI
    * switched off and targeting cleared, and teleported back to the stored crucify point. The
    * timer is clamped to 60 and counted down, and the entity is released through
    * clearUndeadReaperCrucify when it reaches zero.
    */
   private static void tickUndeadReaperCrucified(LivingEntity target) {
      if (target.level() instanceof ServerLevel world) {
         CompoundTag data = target.getPersistentData();
         int timer = data.getInt("UndeadReaperCrucifyTimer");
         if (timer > REAPER_CRUCIFY_STUN_TICKS) {
            timer = REAPER_CRUCIFY_STUN_TICKS;
            data.putInt("UndeadReaperCrucifyTimer", REAPER_CRUCIFY_STUN_TICKS);
         }

         if (timer <= 0) {
            clearUndeadReaperCrucify(target);
         } else {
            target.setNoGravity(true);
            target.fallDistance = 0.0F;
            target.setDeltaMovement(0.0, 0.0, 0.0);
            target.hurtMarked = true;
            if (target instanceof Mob mob) {
               if (!mob.isNoAi()) {
                  mob.setNoAi(true);
               }

               mob.setTarget(null);
               mob.getNavigation().stop();
            }

            if (data.contains("UndeadReaperCrucifyX")) {
               target.teleportTo(data.getDouble("UndeadReaperCrucifyX"), data.getDouble("UndeadReaperCrucifyY"), data.getDouble("UndeadReaperCrucifyZ"));
            }

            // Slowness at amplifier 255 and Weakness at 10 are refreshed every 10 ticks for 15
            // ticks, so they overlap without a gap. removeReaperCrucifyLockEffects recognises them
            // by those amplifiers.
            if (timer % 10 == 0) {
               target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 255, false, false));
               target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 15, 10, false, false));
            }

            if (timer % 5 == 0) {
               LostSagaParticleHelper.force(
                  world, REAPER_PURPLE, target.getX(), target.getY() + target.getBbHeight() * 0.65, target.getZ(), 3, 0.25, 0.25, 0.25, 0.01
               );
               LostSagaParticleHelper.force(
                  world, REAPER_DARK, target.getX(), target.getY() + target.getBbHeight() * 0.65, target.getZ(), 2, 0.25, 0.25, 0.25, 0.01
               );
            }

            data.putInt("UndeadReaperCrucifyTimer", timer - 1);
         }
      }
   }

   /**
    * Undoes a crucify from either key family: clears every flag, tag and stored key, tells all
    * clients to drop the visual, removes chain displays, restores the saved position, gravity and
    * mob AI with defaults of gravity on and AI on, and strips the lock effects.
    */
   private static void clearUndeadReaperCrucify(LivingEntity target) {
      CompoundTag data = target.getPersistentData();
      boolean was = data.getBoolean("UndeadReaperCrucified");
      data.putInt("UndeadReaperCrucifyTimer", 0);
      data.putInt("ReaperRobeCrucifyTimer", 0);
      data.remove("UndeadReaperCrucifyX");
      data.remove("UndeadReaperCrucifyY");
      data.remove("UndeadReaperCrucifyZ");
      data.remove("UndeadReaperCrucified");
      data.remove("ReaperRobeCrucifyX");
      data.remove("ReaperRobeCrucifyY");
      data.remove("ReaperRobeCrucifyZ");
      data.remove("ReaperRobeCrucified");
      data.remove("ReaperRobeTPoseVisual");
      data.remove("ReaperRobeLockedYRot");
      data.remove("ReaperRobeLockedXRot");
      target.removeTag("UndeadReaperCrucified");
      target.removeTag("ReaperRobeCrucified");
      target.removeTag("ReaperRobeTPoseVisual");

      // A failure to send the client packet is caught and ignored so the server-side release
      // always finishes.
      try {
         PacketDistributor.sendToAllPlayers(new ReaperCrucifyPayload(target.getUUID(), false), new CustomPacketPayload[0]);
      } catch (Exception e) {
      }

      cleanupUndeadReaperChainDisplays(target);
      // Undead-family saved values take precedence over the ReaperRobe family where both exist;
      // each saved key is removed only after it has been used.
      if (data.contains("UndeadReaperOriginalX")) {
         target.teleportTo(data.getDouble("UndeadReaperOriginalX"), data.getDouble("UndeadReaperOriginalY"), data.getDouble("UndeadReaperOriginalZ"));
      } else if (data.contains("ReaperRobeOriginalX")) {
         target.teleportTo(data.getDouble("ReaperRobeOriginalX"), data.getDouble("ReaperRobeOriginalY"), data.getDouble("ReaperRobeOriginalZ"));
      }

      if (data.contains("UndeadReaperSavedNoGravity")) {
         target.setNoGravity(data.getBoolean("UndeadReaperSavedNoGravity"));
      } else if (data.contains("ReaperRobeSavedNoGravity")) {
         target.setNoGravity(data.getBoolean("ReaperRobeSavedNoGravity"));
      } else {
         target.setNoGravity(false);
      }

      if (target instanceof Mob mob) {
         if (data.contains("UndeadReaperSavedNoAi")) {
            mob.setNoAi(data.getBoolean("UndeadReaperSavedNoAi"));
         } else if (data.contains("ReaperRobeSavedNoAi")) {
            mob.setNoAi(data.getBoolean("ReaperRobeSavedNoAi"));
         } else {
            mob.setNoAi(false);
         }

         mob.setTarget(null);
         mob.getNavigation().stop();
      }

      removeReaperCrucifyLockEffects(target);
      target.setDeltaMovement(0.0, 0.0, 0.0);
      target.fallDistance = 0.0F;
      target.hurtMarked = true;
      data.remove("UndeadReaperOriginalX");
      data.remove("UndeadReaperOriginalY");
      data.remove("UndeadReaperOriginalZ");
      data.remove("UndeadReaperSavedNoGravity");
      data.remove("UndeadReaperSavedNoAi");
      data.remove("ReaperRobeOriginalX");
      data.remove("ReaperRobeOriginalY");
      data.remove("ReaperRobeOriginalZ");
      data.remove("ReaperRobeSavedNoGravity");
      data.remove("ReaperRobeSavedNoAi");
      // The smoke and chain-break sound play only if the undead-family flag was set before
      // clearing, so cleaning up a lingering timer alone makes no effect.
      if (was && target.level() instanceof ServerLevel world) {
         LostSagaParticleHelper.force(
            world,
            ParticleTypes.SMOKE,
            target.getX(),
            target.getY() + target.getBbHeight() * 0.5,
            target.getZ(),
            12,
            0.35,
            0.45,
            0.35,
            0.03
         );
         world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.HOSTILE, 1.0F, 1.1F);
      }
   }

   /**
    * Removes only the lock-strength effects: Slowness at amplifier 255 or more and Weakness at 10
    * or more. Weaker slowness or weakness from other sources is left in place.
    */
   private static void removeReaperCrucifyLockEffects(LivingEntity target) {
      AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
      if (speed != null && speed.hasModifier(REAPER_SPEED_LOCK_ID)) {
         speed.removeModifier(REAPER_SPEED_LOCK_ID);
      }

      if (target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
         MobEffectInstance slow = target.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
         if (slow != null && slow.getAmplifier() >= 255) {
            target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
         }
      }

      if (target.hasEffect(MobEffects.WEAKNESS)) {
         MobEffectInstance weak = target.getEffect(MobEffects.WEAKNESS);
         if (weak != null && weak.getAmplifier() >= 10) {
            target.removeEffect(MobEffects.WEAKNESS);
         }
      }
   }

   /**
    * Starts 160 ticks of two orbs circling the undead; each orb that hits an enemy is used up, so
    * at most two hits per cast.
    */
   private static void castReaperScroll(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("ReaperScrollCD", 200);
         data.putInt("UndeadReaperScrollTimer", 160);
         data.putInt("UndeadReaperOrbCount", 2);
         markSpecialCast(undead);
         animateCast(undead, 12, true);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.0F, 0.75F);

         for (int i = 0; i < 28; i++) {
            double angle = i * Math.PI * 2.0 / 28.0;
            LostSagaParticleHelper.force(
               world, REAPER_PURPLE, undead.getX() + Math.cos(angle) * 0.7, undead.getY() + 1.2, undead.getZ() + Math.sin(angle) * 0.7, 1, 0.0, 0.0, 0.0, 0.0
            );
         }
      }
   }

   /**
    * The orbs circle at radius 1.35, on opposite sides, spinning 0.18 radians per tick with a
    * small bob. Orb A is tried first. Example: with 2 orbs, if A hits, the count drops to 1 and
    * orb B is neither drawn nor tried this tick. The state is cleared once the timer or the orb
    * count reaches zero.
    */
   private static void tickReaperScrollOrbs(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         int timer = data.getInt("UndeadReaperScrollTimer");
         if (timer > 0 && data.getInt("UndeadReaperOrbCount") > 0) {
            data.putInt("UndeadReaperScrollTimer", timer - 1);
            double baseY = undead.getY() + 1.35;
            double spin = undead.tickCount * 0.18;
            int orbCount = Math.max(1, data.getInt("UndeadReaperOrbCount"));
            Vec3 orbA = new Vec3(undead.getX() + Math.cos(spin) * 1.35, baseY + Math.sin(spin * 0.7) * 0.16, undead.getZ() + Math.sin(spin) * 1.35);
            spawnReaperOrb(world, orbA, undead.tickCount);
            if (tryHitReaperOrb(world, undead, orbA)) {
               orbCount--;
            }

            if (orbCount > 1) {
               Vec3 orbB = new Vec3(
                  undead.getX() + Math.cos(spin + Math.PI) * 1.35,
                  baseY + Math.sin((spin + Math.PI) * 0.7) * 0.16,
                  undead.getZ() + Math.sin(spin + Math.PI) * 1.35
               );
               spawnReaperOrb(world, orbB, undead.tickCount + 100);
               if (tryHitReaperOrb(world, undead, orbB)) {
                  orbCount--;
               }
            }

            data.putInt("UndeadReaperOrbCount", Math.max(0, orbCount));
         } else {
            data.remove("UndeadReaperScrollTimer");
            data.remove("UndeadReaperOrbCount");
         }
      }
   }

   /**
    * Draws a core of purple and dark dust with eight points on a 0.18-radius ring alternating
    * purple and pale; the seed offsets the ring angle so each orb and tick looks different.
    */
   private static void spawnReaperOrb(ServerLevel world, Vec3 center, int seed) {
      LostSagaParticleHelper.force(world, REAPER_PURPLE, center.x, center.y, center.z, 3, 0.025, 0.025, 0.025, 0.0);
      LostSagaParticleHelper.force(world, REAPER_DARK, center.x, center.y, center.z, 2, 0.015, 0.015, 0.015, 0.0);

      for (int i = 0; i < 8; i++) {
         double angle = seed * 0.2 + i * Math.PI * 2.0 / 8.0;
         double x = center.x + Math.cos(angle) * 0.18;
         double y = center.y + Math.sin(angle * 1.35) * 0.05;
         double z = center.z + Math.sin(angle) * 0.18;
         LostSagaParticleHelper.force(world, (i & 1) == 0 ? REAPER_PURPLE : REAPER_PALE, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
      }
   }

   /**
    * Hits the non-ally whose mid-height is nearest the orb within a 4-block cube, for 5 damage
    * plus a 60-tick stun. It then puts that target on a 20-tick orb cooldown, so the other orb
    * cannot strike it straight after.
    */
   private static boolean tryHitReaperOrb(ServerLevel world, UndeadEntity owner, Vec3 orbPos) {
      AABB search = new AABB(orbPos.x - 2.0, orbPos.y - 2.0, orbPos.z - 2.0, orbPos.x + 2.0, orbPos.y + 2.0, orbPos.z + 2.0);
      LivingEntity nearest = null;
      double best = Double.MAX_VALUE;

      for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, search)) {
         if (target.isAlive() && !isAlly(target, owner) && target.getPersistentData().getInt("UndeadReaperOrbHitCD") <= 0) {
            double d = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).distanceToSqr(orbPos);
            if (d < best) {
               best = d;
               nearest = target;
            }
         }
      }

      if (nearest == null) {
         return false;
      } else {
         nearest.invulnerableTime = 0;
         hurtByUndeadSkill(world, owner, nearest, 5.0F);
         nearest.addEffect(new MobEffectInstance(LostSagaItemModMobEffects.LOST_SAGA_STUN, 60, 0, false, true, true));
         nearest.setDeltaMovement(0.0, nearest.getDeltaMovement().y, 0.0);
         nearest.hurtMarked = true;
         nearest.getPersistentData().putInt("UndeadReaperOrbHitCD", 20);
         world.playSound(null, nearest.getX(), nearest.getY(), nearest.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.75F, 0.65F);
         LostSagaParticleHelper.force(
            world,
            REAPER_PURPLE,
            nearest.getX(),
            nearest.getY() + nearest.getBbHeight() * 0.5,
            nearest.getZ(),
            14,
            0.28,
            0.35,
            0.28,
            0.01
         );
         LostSagaParticleHelper.force(
            world,
            REAPER_DARK,
            nearest.getX(),
            nearest.getY() + nearest.getBbHeight() * 0.5,
            nearest.getZ(),
            8,
            0.22,
            0.28,
            0.22,
            0.01
         );
         return true;
      }
   }

   /**
    * Deals 3 damage and launches the target upward at a random speed from 1.0 to 2.0, keeping a
    * fifth of its horizontal motion. Fall distance is reset at launch, so only the fall from the
    * new peak counts.
    */
   private static void castReaperAirborne(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world && target != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("ReaperAirborneCD", 200);
         markSpecialCast(undead);
         animateCast(undead, 8, false);
         faceTarget(undead, target);
         target.invulnerableTime = 0;
         hurtByUndeadSkill(world, undead, target, 3.0F);
         double yPower = 1.0 + undead.getRandom().nextDouble() * 1.0;
         target.setDeltaMovement(target.getDeltaMovement().x * 0.2, yPower, target.getDeltaMovement().z * 0.2);
         target.hurtMarked = true;
         target.fallDistance = 0.0F;
         world.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0F, 0.65F);
         LostSagaParticleHelper.force(world, REAPER_DARK, target.getX(), target.getY() + 0.35, target.getZ(), 25, 0.4, 0.25, 0.4, 0.05);
         LostSagaParticleHelper.force(world, ParticleTypes.SOUL, target.getX(), target.getY() + 0.45, target.getZ(), 18, 0.4, 0.35, 0.4, 0.06);
      }
   }

   /**
    * Particles left at the spot the reaper teleports away from.
    */
   private static void spawnReaperVanish(ServerLevel world, Vec3 pos) {
      LostSagaParticleHelper.force(world, ParticleTypes.WITCH, pos.x, pos.y, pos.z, 35, 0.45, 0.65, 0.45, 0.08);
      LostSagaParticleHelper.force(world, REAPER_PURPLE, pos.x, pos.y, pos.z, 28, 0.4, 0.55, 0.4, 0.03);
      LostSagaParticleHelper.force(world, ParticleTypes.PORTAL, pos.x, pos.y, pos.z, 35, 0.45, 0.65, 0.45, 0.16);
   }

   /**
    * Particles shown where the reaper reappears after a teleport.
    */
   private static void spawnReaperAppear(ServerLevel world, Vec3 pos) {
      LostSagaParticleHelper.force(world, ParticleTypes.SQUID_INK, pos.x, pos.y, pos.z, 35, 0.45, 0.65, 0.45, 0.05);
      LostSagaParticleHelper.force(world, REAPER_DARK, pos.x, pos.y, pos.z, 30, 0.35, 0.55, 0.35, 0.02);
      LostSagaParticleHelper.force(world, ParticleTypes.WITCH, pos.x, pos.y, pos.z, 18, 0.35, 0.55, 0.35, 0.05);
   }

   /**
    * Decorative chain around a crucified target. It stays while life remains and the target is
    * alive and still carries the undead crucified flag, and is removed otherwise.
    */
   private static void tickUndeadReaperChainDisplay(Display.ItemDisplay display) {
      if (display.level() instanceof ServerLevel world) {
         CompoundTag data = display.getPersistentData();
         int life = data.getInt("Life");
         if (life > 0 && data.hasUUID("TargetUUID")) {
            data.putInt("Life", life - 1);
            Entity target = world.getEntity(data.getUUID("TargetUUID"));
            if (target instanceof LivingEntity living && living.isAlive() && living.getPersistentData().getBoolean("UndeadReaperCrucified")) {
               if (life % 5 == 0) {
                  LostSagaParticleHelper.force(world, REAPER_PURPLE, display.getX(), display.getY(), display.getZ(), 1, 0.03, 0.03, 0.03, 0.0);
               }
            } else {
               display.discard();
            }
         } else {
            display.discard();
         }
      }
   }

   /**
    * Throws the small hook bomb straight at the target with no movement pause.
    */
   private static void castHookHandBomb(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world && target != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("HookHandBombCD", 100);
         markSpecialCast(undead);
         animateCast(undead, 10, false);
         faceTarget(undead, target);
         spawnUndeadHookBomb(world, undead, target, false);
      }
   }

   /**
    * Throws the large bomb and stops the undead for 18 ticks through HookPauseTicks, which
    * tickUndead honours by skipping AI.
    */
   private static void castHookCostumeBomb(UndeadEntity undead, LivingEntity target) {
      if (undead.level() instanceof ServerLevel world && target != null) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("HookCostumeBombCD", 200);
         data.putInt("HookPauseTicks", 18);
         markSpecialCast(undead);
         animateCast(undead, 18, true);
         faceTarget(undead, target);
         undead.getNavigation().stop();
         undead.setDeltaMovement(0.0, undead.getDeltaMovement().y, 0.0);
         spawnUndeadHookBomb(world, undead, target, true);
      }
   }

   /**
    * Big and small bombs differ only in numbers. The big one starts 2.35 above the feet, moves at
    * 0.85 with a 0.18 lift and lasts 90 ticks, dealing 8 damage in a 4.6-block radius. The small
    * one leaves from near the eyes at 1.2 with a 0.05 lift and lasts 55 ticks, dealing 4.5 damage
    * in a 2.7-block radius.
    */
   private static void spawnUndeadHookBomb(ServerLevel world, UndeadEntity undead, LivingEntity target, boolean big) {
      Display.ItemDisplay bomb = EntityType.ITEM_DISPLAY.create(world);
      if (bomb != null) {
         setupItemDisplay(bomb, "lost_saga_item:hook_bomb", big ? 2.5F : 0.65F, "center");
         Vec3 start = big
            ? undead.position().add(0.0, 2.35, 0.0)
            : undead.getEyePosition().subtract(0.0, 0.2, 0.0);
         bomb.setPos(start.x, start.y, start.z);
         bomb.setNoGravity(true);
         bomb.addTag("UndeadHookBomb");
         Vec3 aim = target.getEyePosition().subtract(start);
         if (aim.lengthSqr() < 0.001) {
            aim = undead.getLookAngle();
         }

         Vec3 velocity = aim.normalize().scale(big ? 0.85 : 1.2).add(0.0, big ? 0.18 : 0.05, 0.0);
         bomb.setDeltaMovement(velocity);
         CompoundTag d = bomb.getPersistentData();
         d.putBoolean("UndeadHookBomb", true);
         d.putUUID("OwnerUUID", undead.getUUID());
         d.putBoolean("BigBomb", big);
         d.putInt("Life", big ? 90 : 55);
         d.putFloat("Damage", big ? 8.0F : 4.5F);
         d.putFloat("Radius", big ? 4.6F : 2.7F);
         d.putDouble("RangeTravelled", 0.0);
         world.addFreshEntity(bomb);
         world.playSound(
            null,
            undead.getX(),
            undead.getY(),
            undead.getZ(),
            big ? SoundEvents.TNT_PRIMED : SoundEvents.SNOWBALL_THROW,
            SoundSource.HOSTILE,
            1.0F,
            big ? 0.85F : 0.55F
         );
      }
   }

   /**
    * Applies 0.045 gravity per tick and ray-casts the step against block colliders. It explodes on
    * hitting a block, on passing its range (30 blocks big, 24 small), on running out of life, or
    * when a non-ally enters its enlarged box.
    */
   private static void tickUndeadHookBomb(Display.ItemDisplay bomb) {
      if (bomb.level() instanceof ServerLevel world) {
         CompoundTag data = bomb.getPersistentData();
         int life = data.getInt("Life");
         if (life <= 0) {
            explodeUndeadHookBomb(world, bomb);
         } else {
            data.putInt("Life", life - 1);
            Vec3 motion = bomb.getDeltaMovement().add(0.0, -0.045, 0.0);
            Vec3 next = bomb.position().add(motion);
            HitResult hit = world.clip(new ClipContext(bomb.position(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bomb));
            if (hit.getType() != HitResult.Type.MISS) {
               // The bomb is moved to the exact block hit point first, so the blast is centred on
               // the surface rather than at the previous position.
               bomb.setPos(hit.getLocation());
               explodeUndeadHookBomb(world, bomb);
            } else {
               bomb.teleportTo(next.x, next.y, next.z);
               bomb.setDeltaMovement(motion);
               bomb.hurtMarked = true;
               data.putDouble("RangeTravelled", data.getDouble("RangeTravelled") + motion.length());
               if (data.getDouble("RangeTravelled") > (data.getBoolean("BigBomb") ? 30.0 : 24.0)) {
                  explodeUndeadHookBomb(world, bomb);
               } else {
                  if (life % 5 == 0) {
                     LostSagaParticleHelper.force(
                        world,
                        data.getBoolean("BigBomb") ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                        bomb.getX(),
                        bomb.getY() + 0.15,
                        bomb.getZ(),
                        data.getBoolean("BigBomb") ? 3 : 1,
                        0.12,
                        0.12,
                        0.12,
                        0.02
                     );
                  }

                  LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), bomb.position());
                  if (owner != null) {
                     // The contact check runs only when the owner can be found, so an ownerless
                     // bomb flies on until block, range or life ends it.
                     AABB hb = bomb.getBoundingBox().inflate(data.getBoolean("BigBomb") ? 1.0 : 0.55);
                     if (!world.getEntitiesOfClass(LivingEntity.class, hb, e -> e.isAlive() && !isAlly(e, owner)).isEmpty()) {
                        explodeUndeadHookBomb(world, bomb);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Radius and damage are floored at 1.5 and 1.0, so a bomb with missing values still explodes.
    * Particles and sound always play; damage needs a living owner. The square box is narrowed to a
    * sphere by measuring to each target's feet, so a target's feet must be within the radius.
    */
   private static void explodeUndeadHookBomb(ServerLevel world, Display.ItemDisplay bomb) {
      CompoundTag data = bomb.getPersistentData();
      LivingEntity owner = data.hasUUID("OwnerUUID") ? getLivingOwner(world, data.getUUID("OwnerUUID"), bomb.position()) : null;
      float radius = Math.max(1.5F, data.getFloat("Radius"));
      float damage = Math.max(1.0F, data.getFloat("Damage"));
      Vec3 pos = bomb.position();
      LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0.4, 0.4, 0.4, 0.0);
      LostSagaParticleHelper.force(
         world,
         ParticleTypes.CAMPFIRE_COSY_SMOKE,
         pos.x,
         pos.y + 0.4,
         pos.z,
         data.getBoolean("BigBomb") ? 42 : 22,
         radius * 0.35,
         0.8,
         radius * 0.35,
         0.08
      );
      LostSagaParticleHelper.force(
         world,
         ParticleTypes.FLAME,
         pos.x,
         pos.y + 0.35,
         pos.z,
         data.getBoolean("BigBomb") ? 32 : 14,
         radius * 0.3,
         0.55,
         radius * 0.3,
         0.06
      );
      world.playSound(
         null,
         pos.x,
         pos.y,
         pos.z,
         SoundEvents.GENERIC_EXPLODE,
         SoundSource.HOSTILE,
         data.getBoolean("BigBomb") ? 1.25F : 0.8F,
         data.getBoolean("BigBomb") ? 0.75F : 1.05F
      );
      if (owner != null) {
         AABB area = new AABB(pos.x - radius, pos.y - radius, pos.z - radius, pos.x + radius, pos.y + radius, pos.z + radius);

         for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area, e -> e.isAlive() && !isAlly(e, owner))) {
            double dist = Math.sqrt(target.distanceToSqr(pos));
            if (!(dist > radius)) {
               target.invulnerableTime = 0;
               hurtByUndeadSkill(world, owner, target, damage);
               Vec3 push = target.position().subtract(pos).multiply(1.0, 0.0, 1.0);
               if (push.lengthSqr() < 0.001) {
                  push = new Vec3(0.0, 0.0, 1.0);
               }

               push = push.normalize();
               // Big bombs push 1.15 outward and lift 0.55, small ones 0.65 and 0.25. This
               // replaces the target's motion rather than adding to it.
               target.setDeltaMovement(
                  push.x * (data.getBoolean("BigBomb") ? 1.15 : 0.65), data.getBoolean("BigBomb") ? 0.55 : 0.25, push.z * (data.getBoolean("BigBomb") ? 1.15 : 0.65)
               );
               target.hurtMarked = true;
            }
         }
      }

      bomb.discard();
   }

   private static void castHookHatDisarm(UndeadEntity undead, LivingEntity target) {
      if (undead != null) {
         undead.getPersistentData().putInt("HookHatCD", 200);
      }
   }

   private static void executeHookDisarm(ServerLevel world, LivingEntity target) {
   }

   /**
    * Clears fire and every harmful effect, then applies Speed IV and Haste III (amplifiers 3 and
    * 2) for 200 ticks and spawns the shoulder parrot, which tickHookParrotBuff keeps in place for
    * the same 200 ticks.
    */
   private static void castHookParrot(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         data.putInt("HookParrotCD", 400);
         data.putInt("HookParrotTimer", 200);
         markSpecialCast(undead);
         animateCast(undead, 12, true);
         undead.clearFire();

         // The effect collection is copied before the loop because removeEffect changes the live
         // collection while it is being iterated.
         for (MobEffectInstance effect : new ArrayList<>(undead.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
               undead.removeEffect(effect.getEffect());
            }
         }

         undead.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 3, false, false));
         undead.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 200, 2, false, false));
         spawnUndeadShoulderParrot(world, undead);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.PARROT_FLY, SoundSource.HOSTILE, 1.0F, 1.0F);
         world.playSound(null, undead.getX(), undead.getY(), undead.getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.0F, 1.5F);
      }
   }

   /**
    * A tagged parrot with no owner UUID, or whose owner is not a living undead within
    * getLivingOwner's 80-block search, is removed with a puff. This also clears parrots left over
    * when the undead is gone.
    */
   private static void tickLooseUndeadHookParrot(Parrot parrot) {
      if (parrot.level() instanceof ServerLevel world) {
         CompoundTag data = parrot.getPersistentData();
         if (!data.hasUUID("OwnerUUID")) {
            parrot.discard();
         } else {
            LivingEntity owner = getLivingOwner(world, data.getUUID("OwnerUUID"), parrot.position());
            if (!(owner instanceof UndeadEntity) || !owner.isAlive()) {
               LostSagaParticleHelper.force(world, ParticleTypes.POOF, parrot.getX(), parrot.getY() + 0.25, parrot.getZ(), 8, 0.2, 0.2, 0.2, 0.02);
               parrot.discard();
            }
         }
      }
   }

   /**
    * Replaces any earlier parrot, then spawns an invulnerable, silent parrot with no gravity at
    * shoulder height. The variant is set by an NBT round trip. It is tagged so onEntityTick routes
    * it, and the two entities store each other's UUIDs.
    */
   private static void spawnUndeadShoulderParrot(ServerLevel world, UndeadEntity undead) {
      CompoundTag data = undead.getPersistentData();
      if (data.contains("UndeadHookParrotUUID")) {
         Entity old = world.getEntity(data.getUUID("UndeadHookParrotUUID"));
         if (old != null) {
            old.discard();
         }
      }

      Parrot parrot = EntityType.PARROT.create(world);
      if (parrot != null) {
         parrot.setPos(undead.getX(), undead.getY() + 1.45, undead.getZ());
         parrot.setInvulnerable(true);
         parrot.setNoGravity(true);
         parrot.setSilent(true);
         CompoundTag tag = new CompoundTag();
         parrot.saveWithoutId(tag);
         tag.putInt("Variant", 0);
         parrot.load(tag);
         parrot.addTag("undead_hook_parrot_entity");
         parrot.getPersistentData().putUUID("OwnerUUID", undead.getUUID());
         world.addFreshEntity(parrot);
         data.putUUID("UndeadHookParrotUUID", parrot.getUUID());
      }
   }

   /**
    * When the timer has run out, the parrot is removed and its UUID forgotten. While it runs, a
    * missing or dead parrot is respawned, a living one is kept 0.42 blocks to the side rotated
    * with the body yaw at 1.38 height, and notes appear every fourth tick.
    */
   private static void tickHookParrotBuff(UndeadEntity undead) {
      if (undead.level() instanceof ServerLevel world) {
         CompoundTag data = undead.getPersistentData();
         int timer = data.getInt("HookParrotTimer");
         if (timer <= 0) {
            if (data.contains("UndeadHookParrotUUID")) {
               Entity old = world.getEntity(data.getUUID("UndeadHookParrotUUID"));
               if (old != null) {
                  LostSagaParticleHelper.force(world, ParticleTypes.POOF, old.getX(), old.getY(), old.getZ(), 5, 0.1, 0.1, 0.1, 0.05);
                  old.discard();
               }

               data.remove("UndeadHookParrotUUID");
            }
         } else {
            if (!data.contains("UndeadHookParrotUUID")) {
               spawnUndeadShoulderParrot(world, undead);
            }

            if (data.contains("UndeadHookParrotUUID")) {
               Entity p = world.getEntity(data.getUUID("UndeadHookParrotUUID"));
               if (p instanceof Parrot parrot && parrot.isAlive()) {
                  float yaw = undead.yBodyRot;
                  Vec3 offset = new Vec3(-0.42, 0.0, 0.0).yRot((float)Math.toRadians(-yaw));
                  parrot.teleportTo(undead.getX() + offset.x, undead.getY() + 1.38, undead.getZ() + offset.z);
                  parrot.setYRot(undead.yBodyRot);
                  parrot.setXRot(undead.getXRot());
               } else if (timer > 0) {
                  spawnUndeadShoulderParrot(world, undead);
               }
            }

            if (timer % 4 == 0) {
               double x = undead.getX() + (world.random.nextDouble() - 0.5) * 1.5;
               double y = undead.getY() + world.random.nextDouble() * 2.0;
               double z = undead.getZ() + (world.random.nextDouble() - 0.5) * 1.5;
               LostSagaParticleHelper.force(world, ParticleTypes.NOTE, x, y, z, 0, world.random.nextDouble(), 0.0, 0.0, 1.0);
            }
         }
      }
   }

   /**
    * Clears any earlier chains, then places four chain displays at mid-body height, two on each
    * side at 0.72 and 1.44 blocks. They line up along X when the target faces mostly along Z, and
    * along Z otherwise. Each lives 8 ticks longer than the stun and shares a group UUID for
    * cleanup.
    */
   private static void spawnUndeadReaperBlockChains(ServerLevel world, LivingEntity target, int ccTicks) {
      cleanupUndeadReaperChainDisplays(target);
      UUID group = UUID.randomUUID();
      target.getPersistentData().putUUID("UndeadReaperChainGroup", group);
      double y = target.getY() + target.getBbHeight() * 0.62;
      boolean xAxis = Math.abs(target.getLookAngle().z) >= Math.abs(target.getLookAngle().x);

      for (int side : new int[]{-1, 1}) {
         for (int length = 1; length <= 2; length++) {
            Display.ItemDisplay chain = EntityType.ITEM_DISPLAY.create(world);
            if (chain != null) {
               setupItemDisplay(chain, "minecraft:chain", 1.15F, "fixed");
               double off = side * length * 0.72;
               chain.setPos(target.getX() + (xAxis ? off : 0.0), y, target.getZ() + (xAxis ? 0.0 : off));
               chain.setNoGravity(true);
               chain.addTag("UndeadReaperCrucifyChainDisplay");
               CompoundTag cd = chain.getPersistentData();
               cd.putUUID("TargetUUID", target.getUUID());
               cd.putUUID("GroupUUID", group);
               cd.putInt("Life", ccTicks + 8);
               world.addFreshEntity(chain);
            }
         }
      }
   }

   /**
    * Removes displays carrying the target's group UUID within 8 blocks of the target, then forgets
    * the group. A target with no group does nothing.
    */
   private static void cleanupUndeadReaperChainDisplays(LivingEntity target) {
      if (target.level() instanceof ServerLevel world) {
         if (!target.getPersistentData().hasUUID("UndeadReaperChainGroup")) {
            return;
         }

         UUID group = target.getPersistentData().getUUID("UndeadReaperChainGroup");
         AABB box = target.getBoundingBox().inflate(8.0);

         for (Display.ItemDisplay display : world.getEntitiesOfClass(
            Display.ItemDisplay.class,
            box,
            d -> d.getPersistentData().hasUUID("GroupUUID") && d.getPersistentData().getUUID("GroupUUID").equals(group)
         )) {
            display.discard();
         }

         target.getPersistentData().remove("UndeadReaperChainGroup");
      }
   }

   /**
    * Every skill deals damage through this. It refuses dead owners or targets and allies. It sets
    * a lock of at least 2 ticks on the target, which onIncomingDamage checks on undead, and clears
    * invulnerability ticks so hits landing within the usual immunity window still count. It
    * returns whether the hurt call applied.
    */
   private static boolean hurtByUndeadSkill(ServerLevel world, LivingEntity owner, LivingEntity target, float damage) {
      if (world != null && owner != null && target != null) {
         if (!owner.isAlive() || !target.isAlive() || isAlly(target, owner)) {
            return false;
         }

         CompoundTag targetData = target.getPersistentData();
         targetData.putInt("UndeadSkillDamageLock", Math.max(targetData.getInt("UndeadSkillDamageLock"), 2));
         target.invulnerableTime = 0;
         return target.hurt(world.damageSources().mobAttack(owner), damage);
      } else {
         return false;
      }
   }

   /**
    * Turns the undead's body, head and pitch toward the target's eyes at once and marks it
    * aggressive. Yaw subtracts 90 degrees because yaw 0 faces +Z; example dx 0, dz 1 gives atan2
    * of 90 degrees and yaw 0.
    */
   private static void faceTarget(UndeadEntity undead, LivingEntity target) {
      if (undead != null && target != null && target.isAlive()) {
         double dx = target.getX() - undead.getX();
         double dz = target.getZ() - undead.getZ();
         double dy = target.getEyeY() - undead.getEyeY();
         double horizontal = Math.sqrt(dx * dx + dz * dz);
         float yaw = (float)(Math.atan2(dz, dx) * 57.29577951308232) - 90.0F;
         float pitch = (float)(-(Math.atan2(dy, horizontal) * 57.29577951308232));
         undead.setYRot(yaw);
         undead.setYHeadRot(yaw);
         undead.yBodyRot = yaw;
         undead.setXRot(pitch);
         undead.getLookControl().setLookAt(target, 30.0F, 30.0F);
         undead.setTarget(target);
         undead.setAggressive(true);
      }
   }

   /**
    * Cast lock uses the longer of the current and new duration. Crouching is capped at 12 ticks,
    * so a 60-tick war horn still crouches only 12 here; tickWarHornActive keeps the crouch itself.
    */
   private static void animateCast(UndeadEntity undead, int ticks, boolean crouch) {
      CompoundTag data = undead.getPersistentData();
      data.putInt(CAST_LOCK, Math.max(data.getInt(CAST_LOCK), ticks));
      if (crouch) {
         data.putInt(SNEAK_TICKS, Math.max(data.getInt(SNEAK_TICKS), Math.min(12, ticks)));
         undead.setShiftKeyDown(true);
      }

      undead.swing(InteractionHand.MAIN_HAND, true);
      undead.setAggressive(true);
   }

   private static boolean hasLineOfSight(LivingEntity a, LivingEntity b) {
      return a.hasLineOfSight(b);
   }

   /**
    * Allies are the owner itself, armor stands, any undead when the owner is undead, team-allied
    * players, animals tamed by a player owner, and entities whose OwnerUUID, SummonMasterUUID or
    * Master key matches the owner. Null on either side is not an ally.
    */
   private static boolean isAlly(Entity e, LivingEntity owner) {
      if (e != null && owner != null) {
         if (e == owner) {
            return true;
         } else if (e instanceof ArmorStand) {
            return true;
         } else if (e instanceof UndeadEntity && owner instanceof UndeadEntity) {
            return true;
         } else {
            if (e instanceof Player p && owner instanceof Player op) {
               return op.isAlliedTo(p);
            }

            if (e instanceof TamableAnimal tamable && owner instanceof Player p1 && tamable.isOwnedBy(p1)) {
               return true;
            }

            CompoundTag nbt = e.getPersistentData();
            UUID ownerId = owner.getUUID();
            if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(ownerId)) {
               return true;
            } else if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(ownerId)) {
               return true;
            } else {
               return nbt.hasUUID("Master") && nbt.getUUID("Master").equals(ownerId);
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Finds the owner by UUID within 80 blocks on each axis of the given point. It returns null if
    * the owner is farther, unloaded or gone, and projectiles treat that as a reason to disappear.
    */
   private static LivingEntity getLivingOwner(ServerLevel world, UUID uuid, Vec3 near) {
      if (uuid == null) {
         return null;
      } else {
         AABB box = new AABB(near.x - 80.0, near.y - 80.0, near.z - 80.0, near.x + 80.0, near.y + 80.0, near.z + 80.0);
         List<LivingEntity> list = world.getEntitiesOfClass(LivingEntity.class, box, e -> e.getUUID().equals(uuid));
         return list.isEmpty() ? null : list.get(0);
      }
   }

   /**
    * Returns where a block first stops a ray of the given reach from the caster's eyes toward the
    * target's eyes. With no block in the way it returns the target's feet, or the ray's end when
    * there is no target. Off the server it returns the target's feet directly.
    */
   private static Vec3 findGroundOrTarget(LivingEntity caster, LivingEntity target, double reach) {
      if (caster.level() instanceof ServerLevel world) {
         Vec3 start = caster.getEyePosition();
         Vec3 aim = target != null ? target.getEyePosition().subtract(start).normalize() : caster.getLookAngle();
         Vec3 end = start.add(aim.scale(reach));
         HitResult hit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
         return hit.getType() != HitResult.Type.MISS ? hit.getLocation() : (target != null ? target.position() : end);
      } else {
         return target.position();
      }
   }

   /**
    * Delegates the freeze to NewIcemanEffectHandler with level at least 1, stops the target's
    * motion and raises its frozen ticks to at least the duration without lowering a longer freeze.
    */
   private static void applyNewIceman(LivingEntity target, LivingEntity owner, int durationTicks, int level, float shatterDamage) {
      UUID casterUUID = owner != null ? owner.getUUID() : null;
      NewIcemanEffectHandler.applyNewIceman(target, durationTicks, 0, casterUUID, Math.max(1, level), shatterDamage);
      target.setDeltaMovement(Vec3.ZERO);
      target.hurtMarked = true;
      target.setTicksFrozen(Math.max(target.getTicksFrozen(), durationTicks));
   }

   /**
    * Particle counts grow with the shown stack count: 1 stack gives 9 white dust and 11
    * snowflakes, 3 stacks give 13 and 17.
    */
   private static void spawnIceHitParticles(ServerLevel world, LivingEntity target, int stacks) {
      double y = target.getY() + target.getBbHeight() * 0.55;
      LostSagaParticleHelper.force(world, ICE_WHITE, target.getX(), y, target.getZ(), 7 + stacks * 2, 0.3, 0.42, 0.3, 0.02);
      LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, target.getX(), y, target.getZ(), 8 + stacks * 3, 0.32, 0.45, 0.32, 0.035);
   }

   /**
    * Same scaling as ice hits: 1 stack gives 10 flames and 6 smoke, 3 stacks give 16 and 10.
    */
   private static void spawnFireHitParticles(ServerLevel world, LivingEntity target, int stacks) {
      double y = target.getY() + target.getBbHeight() * 0.55;
      LostSagaParticleHelper.force(world, ParticleTypes.FLAME, target.getX(), y, target.getZ(), 7 + stacks * 3, 0.28, 0.34, 0.28, 0.035);
      LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, target.getX(), y, target.getZ(), 4 + stacks * 2, 0.22, 0.3, 0.22, 0.018);
   }

   private static void spawnFireTrailParticles(ServerLevel world, Vec3 pos) {
      LostSagaParticleHelper.force(world, ParticleTypes.FLAME, pos.x, pos.y + 0.15, pos.z, 12, 0.35, 0.25, 0.35, 0.04);
      LostSagaParticleHelper.force(world, ParticleTypes.SMOKE, pos.x, pos.y + 0.2, pos.z, 4, 0.28, 0.18, 0.28, 0.02);
      LostSagaParticleHelper.force(world, EMBER_DUST, pos.x, pos.y + 0.12, pos.z, 3, 0.18, 0.1, 0.18, 0.0);
   }

   /**
    * Draws 120 points every 3 degrees at the given radius, each with blue and white dust, plus a
    * snowflake every 18 degrees, 20 in all.
    */
   private static void spawnIceCircle(ServerLevel world, double tx, double ty, double tz, double rad) {
      for (int i = 0; i < 360; i += 3) {
         double angle = Math.toRadians(i);
         double cos = Math.cos(angle);
         double sin = Math.sin(angle);
         double x = tx + cos * rad;
         double z = tz + sin * rad;
         LostSagaParticleHelper.force(world, ICE_DUST, x, ty + 0.14, z, 1, 0.006, 0.004, 0.006, 0.0);
         LostSagaParticleHelper.force(world, ICE_WHITE, x, ty + 0.2, z, 1, 0.005, 0.004, 0.005, 0.0);
         if (i % 18 == 0) {
            LostSagaParticleHelper.force(world, ParticleTypes.SNOWFLAKE, x, ty + 0.25, z, 1, 0.012, 0.006, 0.012, 0.004);
         }
      }
   }

   /**
    * Doubles a block display's size with no offset; (0, 0, 0, 1) is the identity quaternion for
    * both rotations. The right rotation is a copy so the two list tags are separate.
    */
   private static CompoundTag createBlockTransform() {
      CompoundTag transform = new CompoundTag();
      ListTag scaleList = new ListTag();
      scaleList.add(FloatTag.valueOf(2.0F));
      scaleList.add(FloatTag.valueOf(2.0F));
      scaleList.add(FloatTag.valueOf(2.0F));
      transform.put("scale", scaleList);
      ListTag transList = new ListTag();
      transList.add(FloatTag.valueOf(0.0F));
      transList.add(FloatTag.valueOf(0.0F));
      transList.add(FloatTag.valueOf(0.0F));
      transform.put("translation", transList);
      ListTag rot = new ListTag();
      rot.add(FloatTag.valueOf(0.0F));
      rot.add(FloatTag.valueOf(0.0F));
      rot.add(FloatTag.valueOf(0.0F));
      rot.add(FloatTag.valueOf(1.0F));
      transform.put("left_rotation", rot);
      transform.put("right_rotation", rot.copy());
      return transform;
   }

   /**
    * Configures a display through an NBT round trip: billboard mode, a one-item stack of the given
    * id, uniform scale with identity rotations, and 1-tick interpolation and teleport durations so
    * clients smooth the per-tick teleports.
    */
   private static void setupItemDisplay(Display.ItemDisplay display, String itemId, float scale, String billboard) {
      CompoundTag tag = new CompoundTag();
      display.saveWithoutId(tag);
      tag.putString("billboard", billboard);
      CompoundTag itemTag = new CompoundTag();
      itemTag.putString("id", itemId);
      itemTag.putInt("count", 1);
      tag.put("item", itemTag);
      CompoundTag transformation = new CompoundTag();
      transformation.put("scale", floatList3(scale, scale, scale));
      transformation.put("translation", floatList3(0.0F, 0.0F, 0.0F));
      transformation.put("left_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
      transformation.put("right_rotation", floatList4(0.0F, 0.0F, 0.0F, 1.0F));
      tag.put("transformation", transformation);
      tag.putInt("interpolation_duration", 1);
      tag.putInt("teleport_duration", 1);
      display.load(tag);
   }

   /**
    * Uses the mod's ice block item for the falling circlet if it is registered. An unknown id
    * resolves to air in the item registry, and packed ice is shown instead.
    */
   private static void setupIcemanDisplay(Display.ItemDisplay display) {
      Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("lost_saga_item:iceman_block"));
      if (item == Items.AIR) {
         item = Items.PACKED_ICE;
      }

      ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
      setupItemDisplay(display, itemId.toString(), 3.5F, "fixed");
   }

   private static ListTag floatList3(float x, float y, float z) {
      ListTag list = new ListTag();
      list.add(FloatTag.valueOf(x));
      list.add(FloatTag.valueOf(y));
      list.add(FloatTag.valueOf(z));
      return list;
   }

   private static ListTag floatList4(float x, float y, float z, float w) {
      ListTag list = new ListTag();
      list.add(FloatTag.valueOf(x));
      list.add(FloatTag.valueOf(y));
      list.add(FloatTag.valueOf(z));
      list.add(FloatTag.valueOf(w));
      return list;
   }

   /**
    * Chooses the skin from the held item when one is present and otherwise from the stored kit.
    * The war horn maps to the berserk skin so the look does not change during the horn.
    */
   public static ResourceLocation getTextureFor(UndeadEntity undead) {
      String weapon = getWeapon(undead);
      if (undead != null && !undead.getMainHandItem().isEmpty()) {
         Item item = undead.getMainHandItem().getItem();
         if (item == LostSagaItemModItems.ICE_MAGE_STAFF.get()) {
            weapon = ICE;
         } else if (item == LostSagaItemModItems.FIRE_MAGE_STAFF.get()) {
            weapon = FIRE;
         } else if (item == LostSagaItemModItems.LIGHTNING_MAGE_STAFF.get()) {
            weapon = LIGHTNING;
         } else if (item == LostSagaItemModItems.REAPER_WEAPON.get()) {
            weapon = REAPER;
         } else if (item == LostSagaItemModItems.MEDIC_WEAPON.get()) {
            weapon = MEDIC;
         } else if (item == LostSagaItemModItems.HOOK_HAND.get()) {
            weapon = HOOK;
         } else if (item == LostSagaItemModItems.BERSERK_SWORD.get()) {
            weapon = BERSERK;
         } else if (item == LostSagaItemModItems.WAR_HORN_SKILL.get()) {
            weapon = BERSERK;
         }
      }

      String file;
      if (ICE.equals(weapon)) {
         file = "unice";
      } else if (FIRE.equals(weapon)) {
         file = "unfire";
      } else if (LIGHTNING.equals(weapon)) {
         file = "unlig";
      } else if (REAPER.equals(weapon)) {
         file = "unreaper";
      } else if (MEDIC.equals(weapon)) {
         file = "unmed";
      } else if (HOOK.equals(weapon)) {
         file = "unhook";
      } else if (BERSERK.equals(weapon)) {
         file = "unber";
      } else {
         file = "hd-skeleton";
      }

      return ResourceLocation.parse("lost_saga_item:textures/entities/" + file + ".png");
   }

   /**
    * Lowers a positive int by one and never below zero. A missing key reads as 0 and is not
    * written, so timers that were never set stay absent.
    */
   private static void tickDown(CompoundTag data, String key) {
      int v = data.getInt(key);
      if (v > 0) {
         data.putInt(key, v - 1);
      }
   }
}
