/*
 * Runs the Sith Helm skill: a cast locks onto the closest enemy along the player's aim, spends
 * gauge, sets a cooldown and records a pending shot in the player's persistent data. A few player
 * ticks later that shot spawns a saber, made of a logic entity plus an item display that shows it.
 * Each tick the saber entity moves its display, spins it and steps through a three-phase state
 * machine: fly to the target, stick and hit it, then chain to a new target. The player tick also
 * counts down the cooldown and keeps a movement-speed modifier in line with the helm's GearLevel.
 * A client-only handler rewrites the helm's tooltip.
 */
package net.mcreator.lostsagaitem;

import java.util.Comparator;
import java.util.List;

import net.mcreator.lostsagaitem.entity.SithSaberEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LstwoshootProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Every handler is static and shares no fields. State between cast and launch lives under
 * SithHelm_ keys in the player's persistent data, and each saber keeps its own state in its logic
 * entity's persistent data.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class SithHelmHandler {
   /**
    * A fixed id lets the speed modifier be found, compared and replaced each tick instead of being
    * stacked.
    */
   private static final ResourceLocation SITH_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "sith_helm_speed_bonus");
   /**
    * Set at cast and decremented once per player tick. If the cast lands before that player's
    * tick, ticks at 6,5,4,3,2,1 count down and the saber spawns on the seventh tick, when the
    * delay reads 0.
    */
   private static final int SITH_SHOOT_DELAY = 6;
   /**
    * Added to the saber's SpinAngle every tick, and that running total is passed to
    * applySpinRotation as radians.
    */
   private static final float SITH_SPIN_SPEED = 4.8F;
   /**
    * Interpolation duration in ticks, so the client blends each new rotation over one tick.
    */
   private static final int SITH_SPIN_INTERPOLATION = 1;

   /**
    * Counts as allies: the owner, players the owner isAlliedTo, pets the owner tamed, and entities
    * whose persistent data holds the owner's UUID under any of four keys. A null owner, such as a
    * saber whose owner is offline, makes every entity hostile.
    */
   private static boolean isAlly(Entity e, Player owner) {
      if (owner == null) {
         return false;
      } else if (e == owner) {
         return true;
      } else if (e instanceof Player p) {
         return owner.isAlliedTo(p);
      } else if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
         return true;
      } else {
         CompoundTag nbt = e.getPersistentData();
         if (nbt.hasUUID("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
            return true;
         } else if (nbt.hasUUID("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
            return true;
         } else if (nbt.hasUUID("Master") && nbt.getUUID("Master").equals(owner.getUUID())) {
            return true;
         } else {
            return nbt.hasUUID("KaitoMaster") && nbt.getUUID("KaitoMaster").equals(owner.getUUID()) ? true : false;
         }
      }
   }

   /**
    * Builds the three-float list form that the display's NBT uses for vector fields.
    */
   private static ListTag floatList3(float x, float y, float z) {
      ListTag l = new ListTag();
      l.add(FloatTag.valueOf(x));
      l.add(FloatTag.valueOf(y));
      l.add(FloatTag.valueOf(z));
      return l;
   }

   /**
    * The rotation turns by negated yaw about Y, then by pitch plus about π/2 about X so the item
    * lies along the aim, then by the spin angle about Z. It is applied by saving the display's
    * NBT, patching "transformation" and loading it back. Any exception is swallowed, which leaves
    * the previous frame's rotation in place.
    */
   private static void applySpinRotation(Display.ItemDisplay saber, float yawDeg, float pitchDeg, float angleRad) {
      Quaternionf q = new Quaternionf()
         .rotationY((float)Math.toRadians(-yawDeg))
         .rotateX((float)Math.toRadians(pitchDeg) + 1.5708F)
         .rotateZ(angleRad);

      try {
         CompoundTag ut = new CompoundTag();
         saber.saveWithoutId(ut);
         // Copying the existing transformation keeps any fields that are not overwritten below,
         // such as right_rotation.
         CompoundTag trans = ut.contains("transformation") ? ut.getCompound("transformation").copy() : new CompoundTag();
         trans.put("scale", floatList3(1.5F, 1.5F, 1.5F));
         trans.put("translation", floatList3(0.0F, 0.0F, 0.0F));
         // Quaternion components are written in x, y, z, w order.
         ListTag rot = new ListTag();
         rot.add(FloatTag.valueOf(q.x));
         rot.add(FloatTag.valueOf(q.y));
         rot.add(FloatTag.valueOf(q.z));
         rot.add(FloatTag.valueOf(q.w));
         trans.put("left_rotation", rot);
         ut.put("transformation", trans);
         ut.putInt("interpolation_duration", SITH_SPIN_INTERPOLATION);
         saber.load(ut);
      } catch (Exception e) {
      }
   }

   /**
    * Acts only for a living ServerPlayer that is not already casting and has an active Sith Helm.
    * The cast is refused while SithHelm_CD is above 0 or a shot is still pending.
    */
   public static void executeServerSkill(Player playerIn) {
      if (playerIn instanceof ServerPlayer sPlayer && sPlayer.isAlive() && !sPlayer.level().isClientSide() && !GlobalCastHandler.isCasting(sPlayer)) {
         LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.SITH_HELM.get()).ifPresent(result -> {
            CompoundTag pData = sPlayer.getPersistentData();
            if (pData.getInt("SithHelm_CD") > 0) {
               return;
            } else if (pData.getBoolean("SithHelm_PendingShoot")) {
               return;
            } else {
               ServerLevel world = (ServerLevel)sPlayer.level();
               // Sets both the aim-ray length and how far the search box reaches around the
               // player.
               double lockRange = 40.0;
               Vec3 start = sPlayer.getEyePosition();
               Vec3 end = start.add(sPlayer.getLookAngle().scale(lockRange));
               LivingEntity firstTarget = null;
               double close = Double.MAX_VALUE;

               // Candidates are living non-allied, non-villager entities whose hitbox, grown by
               // 0.5, is crossed by the 40-block look segment. The one nearest the player wins.
               for (Entity e : world.getEntitiesOfClass(LivingEntity.class, sPlayer.getBoundingBox().inflate(lockRange))) {
                  if (e != sPlayer
                     && e.isAlive()
                     && !isAlly(e, sPlayer)
                     && !(e instanceof AbstractVillager)
                     && e.getBoundingBox().inflate(0.5).clip(start, end).isPresent()) {
                     // Uses squared distance to the player's position, not the distance along the
                     // ray. Comparing squares picks the same nearest entity.
                     double d = sPlayer.distanceToSqr(e);
                     if (d < close) {
                        close = d;
                        firstTarget = (LivingEntity)e;
                     }
                  }
               }

               // With no target, only a fail sound plays, and no gauge or cooldown is spent.
               if (firstTarget == null) {
                  world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 1.0F, 1.5F);
               } else if (!LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 2.0)) {
                  return;
               } else {
                  ItemStack stack = result.stack();
                  int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                  float cdr = GlobalSkillDamageHelper.getHelmetCdr(sPlayer);
                  float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);
                  int rawCd = 100;
                  // Example: cdr 0.2 gives round(100 × 0.8) = 80 ticks.
                  int finalCd = Math.round(rawCd * (1.0F - cdr));
                  // Example: bonusDmg 0.5 gives 5 × 1.5 = 7.5 damage.
                  float finalDmg = 5.0F * (1.0F + bonusDmg);
                  GlobalCastHandler.lockPlayerCast(sPlayer, 14);
                  LstwoshootProcedure.execute(sPlayer);
                  // The pending flag blocks any recast until onPlayerTick launches the shot. Yaw
                  // and pitch are taken now, so the saber is aimed as it was at cast time, not at
                  // spawn.
                  pData.putBoolean("SithHelm_PendingShoot", true);
                  pData.putInt("SithHelm_ShootDelay", SITH_SHOOT_DELAY);
                  pData.putInt("SithHelm_TargetID", firstTarget.getId());
                  pData.putFloat("SithHelm_PendingDmg", finalDmg);
                  pData.putFloat("SithHelm_BaseYaw", sPlayer.getYRot());
                  pData.putFloat("SithHelm_BasePitch", sPlayer.getXRot());
                  // SithHelm_CD is the gate this method checks. The item cooldown only mirrors it
                  // on the helm item.
                  pData.putInt("SithHelm_CD", finalCd);
                  sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.SITH_HELM.get(), finalCd);
               }
            }
         });
      }
   }

   /**
    * Looks up the target by entity id. If the target is gone or dead, a fail sound plays, and the
    * gauge and cooldown spent at cast stay spent.
    */
   private static void spawnSithSaber(ServerPlayer sPlayer, int targetId, float finalDmg, float baseYaw, float basePitch) {
      ServerLevel world = (ServerLevel)sPlayer.level();
      Entity rawTarget = world.getEntity(targetId);
      if (rawTarget instanceof LivingEntity firstTarget && firstTarget.isAlive()) {
         Entity brain = ((EntityType)LostSagaItemModEntities.SITH_SABER.get()).create(world);
         Display.ItemDisplay visual = EntityType.ITEM_DISPLAY.create(world);
         // If either entity fails to create, nothing spawns and no sound plays.
         if (brain != null && visual != null) {
            // The look vector's horizontal parts are scaled by 1.5, so the offset shrinks when
            // aiming steeply up or down. The spawn point is then raised 1.5 blocks above the feet.
            Vec3 spawnPos = sPlayer.position().add(sPlayer.getLookAngle().multiply(1.5, 0.0, 1.5)).add(0.0, 1.5, 0.0);
            brain.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            visual.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            // Billboard mode, item and full brightness are set by save, edit and load of the
            // display's NBT.
            CompoundTag t = new CompoundTag();
            visual.saveWithoutId(t);
            t.putString("billboard", "none");
            CompoundTag itemNbt = new CompoundTag();
            itemNbt.putString("id", "lost_saga_item:sith_saber_block");
            itemNbt.putInt("count", 1);
            t.put("item", itemNbt);
            CompoundTag brightness = new CompoundTag();
            brightness.putInt("block", 15);
            brightness.putInt("sky", 15);
            t.put("brightness", brightness);
            visual.load(t);
            visual.addTag("SithSaberVisual");
            // These keys link the logic entity to its owner and its display and carry the aim and
            // damage into onSaberTick.
            CompoundTag pd = brain.getPersistentData();
            pd.putUUID("SithOwner", sPlayer.getUUID());
            pd.putUUID("VisualUUID", visual.getUUID());
            pd.putFloat("BaseYaw", baseYaw);
            pd.putFloat("BasePitch", basePitch);
            pd.putInt("TargetID", firstTarget.getId());
            // HitList is a comma-joined string of UUIDs. Seeding it with the first target means
            // the chain never returns to it.
            pd.putString("HitList", firstTarget.getUUID().toString());
            pd.putFloat("SithDmg", finalDmg);
            world.addFreshEntity(brain);
            world.addFreshEntity(visual);
            world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0F, 1.5F);
         }
      } else {
         world.playSound(null, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 1.0F, 1.5F);
      }
   }

   /**
    * On the server, runs each tick for every SithSaberEntity. It moves the display to the logic
    * entity, advances the spin, emits blue dust and then advances the phase machine.
    */
   @SubscribeEvent
   public static void onSaberTick(EntityTickEvent.Post event) {
      if (event.getEntity() instanceof SithSaberEntity brain) {
         if (brain.level().isClientSide()) {
            return;
         }

         ServerLevel w = (ServerLevel)brain.level();
         CompoundTag pd = brain.getPersistentData();
         // A saber without owner and display links is discarded unless it carries the
         // DevKSithSaber entity tag or persistent flag.
         if (pd.hasUUID("VisualUUID") && pd.hasUUID("SithOwner")) {
            Entity visualEnt = w.getEntity(pd.getUUID("VisualUUID"));
            if (visualEnt instanceof Display.ItemDisplay visual) {
               // The owner is null when offline. The saber then still flies and chains, but deals
               // no damage.
               Player owner = w.getPlayerByUUID(pd.getUUID("SithOwner"));
               int phase = pd.getInt("Phase");
               visual.teleportTo(brain.getX(), brain.getY(), brain.getZ());
               float angle = pd.getFloat("SpinAngle") + SITH_SPIN_SPEED;
               pd.putFloat("SpinAngle", angle);
               applySpinRotation(visual, pd.getFloat("BaseYaw"), pd.getFloat("BasePitch"), angle);
               LostSagaParticleHelper.force(
                  w,
                  new DustParticleOptions(new Vector3f(0.0F, 0.5F, 1.0F), 1.0F),
                  brain.getX(),
                  brain.getY() + 0.5,
                  brain.getZ(),
                  2,
                  0.2,
                  0.2,
                  0.2,
                  0.0
               );
               Entity victim = w.getEntity(pd.getInt("TargetID"));
               // Phase 0: fly to target, 1: stick to target and hit, 2: chain to the next target
               if (phase == 0) {
                  if (victim instanceof LivingEntity target && target.isAlive()) {
                     Vec3 move = target.getBoundingBox().getCenter().subtract(brain.position());
                     // 2.25 is 1.5 squared. The saber jumps 1.5 blocks per tick toward the
                     // target's hitbox center until it is within 1.5 blocks, then switches to
                     // phase 1. A lost target sends it to phase 2.
                     if (move.lengthSqr() > 2.25) {
                        Vec3 step = move.normalize().scale(1.5);
                        brain.teleportTo(brain.getX() + step.x, brain.getY() + step.y, brain.getZ() + step.z);
                     } else {
                        pd.putInt("Phase", 1);
                        pd.putInt("HitTimer", 0);
                     }
                  } else {
                     pd.putInt("Phase", 2);
                  }
               } else if (phase == 1) {
                  if (victim instanceof LivingEntity target && target.isAlive()) {
                     // Pins the saber at the target's mid-height each tick.
                     brain.teleportTo(target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ());
                     int hitTimer = pd.getInt("HitTimer");
                     // Hits land at HitTimer 0, 10, 20 and 30, which makes four hits over 31
                     // ticks. Resetting invulnerableTime lets each hit through the usual damage
                     // cooldown.
                     if (hitTimer % 10 == 0) {
                        target.invulnerableTime = 0;
                        if (owner != null) {
                           // Uses 5 damage when SithDmg is missing.
                           target.hurt(w.damageSources().playerAttack(owner), pd.contains("SithDmg") ? pd.getFloat("SithDmg") : 5.0F);
                        }

                        w.playSound(
                           null, brain.getX(), brain.getY(), brain.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.5F
                        );
                     }

                     pd.putInt("HitTimer", hitTimer + 1);
                     if (hitTimer >= 30) {
                        pd.putInt("Phase", 2);
                     }
                  } else {
                     pd.putInt("Phase", 2);
                  }
               } else if (phase == 2) {
                  // JumpCount starts at 0, so the saber chains at most twice: three targets in
                  // all. It is discarded once the count reaches 2.
                  int jumps = pd.getInt("JumpCount");
                  if (jumps >= 2) {
                     visual.discard();
                     brain.discard();
                     return;
                  }

                  String hitList = pd.getString("HitList");
                  // Searches within 10 blocks of the saber. Other sabers, dead entities, the
                  // owner's allies, villagers and anything already in HitList are skipped.
                  List<LivingEntity> potential = w.getEntitiesOfClass(
                     LivingEntity.class,
                     brain.getBoundingBox().inflate(10.0),
                     e -> e.getType() != brain.getType()
                           && e.isAlive()
                           && !isAlly(e, owner)
                           && !(e instanceof AbstractVillager)
                           && !hitList.contains(e.getUUID().toString())
                  );
                  if (!potential.isEmpty()) {
                     // Chooses the candidate nearest to the saber, then returns to phase 0 against
                     // it.
                     LivingEntity next = potential.stream().min(Comparator.comparingDouble(brain::distanceToSqr)).orElse(null);
                     if (next != null) {
                        pd.putInt("Phase", 0);
                        pd.putInt("JumpCount", jumps + 1);
                        pd.putInt("TargetID", next.getId());
                        // Appends the new UUID so later chains exclude it.
                        pd.putString("HitList", hitList + "," + next.getUUID().toString());
                        w.playSound(null, brain.getX(), brain.getY(), brain.getZ(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.0F, 1.5F);
                     }
                  } else {
                     // When no candidate remains, both entities are removed.
                     visual.discard();
                     brain.discard();
                  }
               }
            } else {
               // If the display is missing, only the logic entity is removed.
               brain.discard();
            }
         } else if (!brain.getTags().contains("DevKSithSaber") && !pd.getBoolean("DevKSithSaber")) {
            brain.discard();
         }
      }
   }

   /**
    * On the server, per player per tick: counts down and fires a pending shot, counts down
    * SithHelm_CD, then syncs the speed modifier.
    */
   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer p) {
         if (p.level().isClientSide()) {
            return;
         }

         CompoundTag pData = p.getPersistentData();
         if (pData.getBoolean("SithHelm_PendingShoot")) {
            int delay = pData.getInt("SithHelm_ShootDelay");
            if (delay > 0) {
               pData.putInt("SithHelm_ShootDelay", delay - 1);
            } else {
               // Fires once the delay reaches 0, using the target, damage and aim stored at cast.
               spawnSithSaber(
                  p,
                  pData.getInt("SithHelm_TargetID"),
                  pData.getFloat("SithHelm_PendingDmg"),
                  pData.getFloat("SithHelm_BaseYaw"),
                  pData.getFloat("SithHelm_BasePitch")
               );
               // Clearing the flag and keys ends the pending state, so executeServerSkill accepts
               // casts again once the cooldown has also run out.
               pData.putBoolean("SithHelm_PendingShoot", false);
               pData.remove("SithHelm_ShootDelay");
               pData.remove("SithHelm_TargetID");
               pData.remove("SithHelm_PendingDmg");
               pData.remove("SithHelm_BaseYaw");
               pData.remove("SithHelm_BasePitch");
            }
         }

         // The cooldown keeps counting down whether or not the helm is worn.
         int cd = pData.getInt("SithHelm_CD");
         if (cd > 0) {
            pData.putInt("SithHelm_CD", cd - 1);
         }

         AttributeInstance speedAttr = p.getAttribute(Attributes.MOVEMENT_SPEED);
         LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.SITH_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            // GearLevel is clamped to 0..30, and each level adds 1% of base speed. Example: level
            // 12 gives a 0.12 ADD_MULTIPLIED_BASE modifier.
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            double speedBonus = passiveLvl * 0.01;
            // The modifier is rebuilt only when it is missing or its amount differs by more than
            // 0.001, so a steady level causes no per-tick churn.
            if (speedAttr != null
               && (
                  !speedAttr.hasModifier(SITH_SPEED_ID) || Math.abs(speedAttr.getModifier(SITH_SPEED_ID).amount() - speedBonus) > 0.001
               )) {
               speedAttr.removeModifier(SITH_SPEED_ID);
               // Level 0 leaves the modifier removed. Transient modifiers are not saved with the
               // player.
               if (passiveLvl > 0) {
                  speedAttr.addTransientModifier(new AttributeModifier(SITH_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
               }
            }
         }, () -> {
            // Without an active helm, any leftover bonus is removed.
            if (speedAttr != null && speedAttr.hasModifier(SITH_SPEED_ID)) {
               speedAttr.removeModifier(SITH_SPEED_ID);
            }
         });
      }
   }

   /**
    * Client-only. LOWEST priority runs after other tooltip handlers, so their lines are already
    * there to be filtered and rearranged.
    */
   @EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
   public static class SithTooltip {
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.SITH_HELM.get()) {
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int passiveLvl = Math.max(0, Math.min(30, lvl));
            // Drops existing lines containing "Slot:" so the slot line added below is the only
            // one.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
            float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;
            // 5 seconds matches the 100-tick base cooldown. Example: cdr 0.2 gives 4.0, shown as
            // "4".
            float finalCdSec = 5.0F * (1.0F - cdr);
            float finalDmg = 5.0F * (1.0F + bonusDmg);
            // Formats to one decimal, then strips ".0", so whole numbers show without a fraction.
            String cdText = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            // Percentages are truncated to whole numbers and shown only when positive.
            String cdrText = cdr > 0.0F ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";
            String bonusText = bonusDmg > 0.0F ? " §a(+" + (int)(bonusDmg * 100.0F) + "%)" : "";
            String pad = "§r         ";
            // One character drawn in the lost_saga_item:sith_helm font in white (0xFFFFFF) serves
            // as the icon.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:sith_helm")).withColor(16777215));
            // Replaces the name line at index 0 with the icon, name and GearLevel. This needs a
            // tooltip that is not empty.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eSith Helm +" + lvl)));
            // Each line is inserted right after the name at a rising index, which pushes the
            // remaining lines below the skill block.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Shoot chaining lightsaber"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
         }
      }
   }
}
