/*
 * Runs the Bubble Circlet skill on the server: a cast locks the nearest non-allied creature in the
 * player's line of sight into a bubble held in front of the player, and a later release bursts it
 * for damage and knockback. All skill state lives in the player's persistent data under "Bubble…"
 * keys. `executeServerSkillLogic` either starts a bubble or releases it, and the per-tick handler
 * moves trapped creatures, counts the timer down and handles auto-release. While the stance is
 * active, event handlers cancel interaction and block jumping, and attacks or swings detonate the
 * bubble. A client-only nested handler rebuilds the item tooltip from the same level formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModParticleTypes;
import net.mcreator.lostsagaitem.procedures.LsbubbleProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class BubbleCircletSystem {
   /**
    * Fixed ids let the tick handler find, compare and remove its own modifiers each tick without
    * stacking duplicates.
    */
   private static final ResourceLocation BUBBLE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bubble_circlet_speed_bonus");
   private static final ResourceLocation BUBBLE_JUMP_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "bubble_circlet_jump_lock");

   /**
    * Decides who the skill must never target or hit: the owner, allied players, the owner's pets,
    * villagers, armor stands, any entity type whose path contains "summon" but not "boss", and
    * entities whose persistent data flags them as a summon or records the owner's UUID. It returns
    * false for everything when `owner` is null.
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
      } else if (e instanceof Villager) {
         return true;
      } else if (e instanceof ArmorStand) {
         return true;
      } else {
         // Matches on the lowercased registry path only, so a type such as "x:boss_summoner" is
         // excluded by the "boss" check.
         String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
         if (entityId.contains("summon") && !entityId.contains("boss")) {
            return true;
         } else {
            CompoundTag nbt = e.getPersistentData();
            if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) {
               return true;
            } else if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
               return true;
            } else {
               return nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID());
            }
         }
      }
   }

   /**
    * Works as a toggle: with no bubble active it tries to cast, and with one active it falls
    * through to an exploding release. Calling it twice therefore casts and then detonates.
    */
   public static void executeServerSkillLogic(Player playerIn) {
      ServerPlayer player;
      CompoundTag pData;
      if (playerIn instanceof ServerPlayer && (player = (ServerPlayer)playerIn).isAlive() && !player.level().isClientSide()) {
         pData = player.getPersistentData();
         if (!pData.contains("BubbleTargets") && !pData.getBoolean("BubbleStanceActive")) {
            if (GlobalCastHandler.isCasting(player) && !pData.getBoolean("BubbleStanceActive")) {
               return;
            }

            // Nothing happens unless the circlet is worn in an active slot and the persisted
            // cooldown counter has reached zero.
            LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_CIRCLET.get()).ifPresent((result) -> {
               if (pData.getInt("BubbleCirclet_CD") <= 0) {
                  ServerLevel world = (ServerLevel)player.level();
                  ItemStack stack = result.stack();
                  int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                  int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;
                  // Missing or zero GearLevel counts as level 1, so every formula below starts at
                  // its base value.
                  int effectiveLvl = Math.max(1, lvl);
                  double lockRange = 30.0;
                  Vec3 start = player.getEyePosition();
                  Vec3 end = start.add(player.getLookAngle().scale(lockRange));
                  LivingEntity target = null;
                  double close = Double.MAX_VALUE;

                  // Scans creatures within 30 blocks whose hitbox, grown by 0.2, is crossed by the
                  // 30-block look ray, and keeps the one nearest the player. The ray is a single
                  // line, so a target behind the player is never chosen.
                  for(Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
                     if (e != player && e.isAlive() && !BubbleCircletSystem.isAlly(e, player)) {
                        Optional<Vec3> hit = e.getBoundingBox().inflate(0.2).clip(start, end);
                        if (hit.isPresent()) {
                           double d = player.distanceToSqr(e);
                           if (d < close) {
                              close = d;
                              target = (LivingEntity)e;
                           }
                        }
                     }
                  }

                  if (target == null) {
                     player.displayClientMessage(Component.literal("§c[!] No target in sight!"), true);
                  } else if (LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) {
                     // Duration grows linearly from 200 ticks at level 1 to 400 at level 30. For
                     // example, level 15 gives 200 + round(14 × 200 / 29) = 200 + 97 = 297 ticks.
                     int durTicks = 200 + Math.round((effectiveLvl - 1) * 200.0F / 29.0F);
                     pData.putBoolean("BubbleStanceActive", true);
                     LsbubbleProcedure.execute(player);
                     world.playSound((Player)null, player.getX(), player.getY(), player.getZ(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.0F, 1.0F);
                     // Targets are stored as UUID strings, so the list survives across ticks and
                     // is re-resolved against the world each time.
                     ListTag targetList = new ListTag();
                     targetList.add(StringTag.valueOf(target.getUUID().toString()));
                     pData.put("BubbleTargets", targetList);
                     pData.putInt("BubbleTimer", durTicks);
                     pData.putInt("BubbleLvl", effectiveLvl);
                     pData.putInt("BubbleEvo", evo);
                     // Hold distance is the current distance clamped to 4–15 blocks. A target 2
                     // blocks away is held at 4, and one 20 blocks away is held at 15.
                     pData.putDouble("BubbleDist", Math.max(4.0, Math.min(15.0, player.distanceTo(target))));
                  }
               }
            });
            return;
         }

         releaseTarget(player, true);
         return;
      }

   }

   /**
    * Ends the bubble. With `explode` true, each live target is burst for damage and flung. With
    * false, the targets are simply let go. Both paths clear the state and start the cooldown.
    */
   private static void releaseTarget(ServerPlayer player, boolean explode) {
      CompoundTag data = player.getPersistentData();
      // Either key alone is enough to trigger cleanup, so a half-set state still gets cleared.
      if (data.contains("BubbleTargets") || data.getBoolean("BubbleStanceActive")) {
         ServerLevel world = (ServerLevel)player.level();
         int effLvl = data.getInt("BubbleLvl");
         int evo = data.getInt("BubbleEvo");
         // Type id 8 is the NBT string tag, which matches how the UUIDs were stored.
         ListTag list = data.getList("BubbleTargets", 8);
         float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
         // Damage runs from 10 at level 1 to 50 at level 30, then scales by the bonus. A +25%
         // bonus at level 30 gives 50 × 1.25 = 62.5.
         float rawDmg = 10.0F + (effLvl - 1) * 40.0F / 29.0F;
         float finalDmg = rawDmg * (1.0F + bonusDmg);
         List<LivingEntity> toThrow = new ArrayList();

         for(int i = 0; i < list.size(); ++i) {
            try {
               UUID targetId = UUID.fromString(list.getString(i));
               Entity targetEnt = world.getEntity(targetId);
               if (targetEnt instanceof LivingEntity target && target.isAlive()) {
                  toThrow.add(target);
                  if (explode) {
                     LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0, target.getZ(), 2, 0.5, 0.5, 0.5, 0.0);
                     world.playSound((Player)null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.5F, 1.0F);
                     // From evolution 3 the burst hits every non-ally within 2.5 blocks of each
                     // target's box. Below that, only the trapped target is hit.
                     if (evo >= 3) {
                        AABB boomBox = target.getBoundingBox().inflate(2.5);
                        List<LivingEntity> aoeTargets = world.getEntitiesOfClass(LivingEntity.class, boomBox, (t) -> t.isAlive() && !isAlly(t, player));

                        for(LivingEntity aoeTarget : aoeTargets) {
                           // Resetting `invulnerableTime` lets the hit land even if the creature
                           // was just damaged, for example by the per-second drowning tick.
                           aoeTarget.invulnerableTime = 0;
                           aoeTarget.hurt(world.damageSources().playerAttack(player), finalDmg);
                        }
                     } else {
                        target.invulnerableTime = 0;
                        target.hurt(world.damageSources().playerAttack(player), finalDmg);
                     }
                  }
               }
            } catch (Exception ignored) {
            }
         }

         // Knockback runs after all the damage and rechecks `isAlive`, so creatures killed by the
         // burst are not launched.
         if (explode) {
            for(LivingEntity t : toThrow) {
               if (t.isAlive()) {
                  // Gives each survivor a random sideways push of up to ±1.25 and an upward push
                  // of 0.7–1.5. `hurtMarked` makes the new velocity reach clients.
                  double rx = (world.random.nextDouble() - 0.5) * 2.5;
                  double rz = (world.random.nextDouble() - 0.5) * 2.5;
                  double ry = 0.7 + world.random.nextDouble() * 0.8;
                  t.setDeltaMovement(rx, ry, rz);
                  t.hurtMarked = true;
               }
            }
         }

         LsstopProcedure.execute(player);
         data.remove("BubbleTargets");
         data.remove("BubbleTimer");
         data.remove("BubbleLvl");
         data.remove("BubbleDist");
         data.remove("BubbleEvo");
         // Both state keys are cleared before the cooldown is set, so a second release in the same
         // tick finds nothing to do.
         data.putBoolean("BubbleStanceActive", false);
         float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
         // Cooldown falls from 600 ticks at level 1 to 400 at level 30, then shrinks by the helmet
         // reduction. Level 1 with 20% reduction gives round(600 × 0.8) = 480 ticks.
         int rawCd = 600 - Math.round((effLvl - 1) * 200.0F / 29.0F);
         int finalCd = Math.round(rawCd * (1.0F - cdr));
         data.putInt("BubbleCirclet_CD", finalCd);
         // The cooldown is kept both in persistent data, which gates casting, and as the item
         // cooldown, which the client displays.
         player.getCooldowns().addCooldown(LostSagaItemModItems.BUBBLE_CIRCLET.get(), finalCd);
      }
   }

   /**
    * Runs every server tick in this order: cooldown countdown, jump lock, stance checks, bubble
    * movement, then the level-based speed bonus. Any release returns early and skips the rest of
    * that tick.
    */
   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      ServerPlayer player;
      CompoundTag data;
      if (event.getEntity() instanceof ServerPlayer && !(player = (ServerPlayer)event.getEntity()).level().isClientSide()) {
         data = player.getPersistentData();
         int cd = data.getInt("BubbleCirclet_CD");
         if (cd > 0) {
            data.putInt("BubbleCirclet_CD", cd - 1);
         }

         // Jump strength is held at zero through a synced attribute so the client-side jump stops too.
         AttributeInstance jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH);
         if (jumpAttr != null) {
            if (data.getBoolean("BubbleStanceActive") && !jumpAttr.hasModifier(BUBBLE_JUMP_ID)) {
               // `ADD_MULTIPLIED_TOTAL` with -1.0 multiplies the final value by (1 − 1) = 0.
               jumpAttr.addTransientModifier(new AttributeModifier(BUBBLE_JUMP_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else if (!data.getBoolean("BubbleStanceActive") && jumpAttr.hasModifier(BUBBLE_JUMP_ID)) {
               jumpAttr.removeModifier(BUBBLE_JUMP_ID);
            }
         }

         if (data.getBoolean("BubbleStanceActive")) {
            // Slowness amplifier 3 (level IV) is refreshed every tick with a 5-tick duration, so
            // it lapses shortly after the stance ends.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 3, false, false, false));
            player.setShiftKeyDown(false);
            // Swinging while in the stance detonates the bubble
            if (player.swingTime == 1) {
               releaseTarget(player, true);
               return;
            }
         }

         if (data.contains("BubbleTargets")) {
            // Taking off the circlet lets the targets go without the explosion.
            if (!LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_CIRCLET.get()).isPresent()) {
               releaseTarget(player, false);
               return;
            }

            int timer = data.getInt("BubbleTimer");
            // The timer reaches zero only after counting down from the full duration. Expiry
            // detonates, the same as a manual release.
            if (timer <= 0) {
               releaseTarget(player, true);
               return;
            }

            data.putInt("BubbleTimer", timer - 1);
            ServerLevel world = (ServerLevel)player.level();
            int evo = data.getInt("BubbleEvo");
            double dist = data.getDouble("BubbleDist");
            // The hold point follows the player's gaze every tick at the stored distance.
            Vec3 desiredPos = player.getEyePosition().add(player.getLookAngle().scale(dist));
            ListTag list = data.getList("BubbleTargets", 8);
            List<UUID> validIds = new ArrayList();
            List<LivingEntity> trappedEntities = new ArrayList();

            // Dead, unloaded or unparsable entries are dropped here, and the list is rewritten
            // from `validIds` at the end of the tick.
            for(int i = 0; i < list.size(); ++i) {
               try {
                  UUID id = UUID.fromString(list.getString(i));
                  Entity e = world.getEntity(id);
                  if (e instanceof LivingEntity le && le.isAlive()) {
                     validIds.add(id);
                     trappedEntities.add(le);
                  }
               } catch (Exception ignored) {
               }
            }

            if (validIds.isEmpty()) {
               releaseTarget(player, false);
               return;
            }

            // From evolution 2, non-allies within 2.5 blocks of the hold point are pulled in until
            // 10 creatures are trapped. Anything added here also takes the burst on release.
            if (evo >= 2 && validIds.size() < 10) {
               AABB suckBox = new AABB(desiredPos.x - 2.5, desiredPos.y - 2.5, desiredPos.z - 2.5, desiredPos.x + 2.5, desiredPos.y + 2.5, desiredPos.z + 2.5);

               for(LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, suckBox)) {
                  if (e != player && e.isAlive() && !isAlly(e, player) && !validIds.contains(e.getUUID())) {
                     validIds.add(e.getUUID());
                     trappedEntities.add(e);
                     if (validIds.size() >= 10) {
                        break;
                     }
                  }
               }
            }

            for(LivingEntity target : trappedEntities) {
               // Amplifier 224 is reapplied every tick with a 5-tick duration, so these effects
               // hold only while the creature stays trapped.
               target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 224, false, false));
               target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 5, 224, false, false));
               Vec3 diff = desiredPos.subtract(target.position().add(0.0, target.getBbHeight() / 2.0, 0.0));
               // Velocity is 38% of the offset from the creature's mid-height to the hold point. A
               // creature 5 blocks off moves 1.9 blocks that tick and eases in as it closes.
               target.setDeltaMovement(diff.scale(0.38));
               // Clearing `fallDistance` each tick keeps creatures from taking fall damage after
               // being carried through the air.
               target.fallDistance = 0.0F;
               target.hurtMarked = true;
               if (evo >= 1) {
                  target.setAirSupply(-20);
                  // From evolution 1 the air supply is held empty and 2 drowning damage is dealt
                  // whenever the timer is a multiple of 20, about once per second.
                  if (timer % 20 == 0) {
                     target.invulnerableTime = 0;
                     target.hurt(world.damageSources().drown(), 2.0F);
                  }
               }

               // Each creature's own `tickCount` decides when particles spawn, so the bubbles
               // appear every other tick for each creature.
               if (target.tickCount % 2 == 0) {
                  LostSagaParticleHelper.force(world, LostSagaItemModParticleTypes.BUBBLE_CIRCLET_PARTICLE.get(), target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
               }
            }

            if (timer % 15 == 0) {
               world.playSound((Player)null, desiredPos.x, desiredPos.y, desiredPos.z, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.7F, 1.0F);
            }

            ListTag newList = new ListTag();

            for(UUID id : validIds) {
               newList.add(StringTag.valueOf(id.toString()));
            }

            data.put("BubbleTargets", newList);
         }

         AttributeInstance attr = player.getAttribute(Attributes.MOVEMENT_SPEED);
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.BUBBLE_CIRCLET.get()).ifPresentOrElse((r) -> {
            ItemStack stack = r.stack();
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // The speed bonus goes from 0 at level 1 to 0.3 of base speed at level 30. The
            // modifier is rebuilt only when it is missing or its amount drifts by more than 0.001.
            double speedBonus = (effectiveLvl - 1) * 0.3 / 29.0;
            if (attr != null && (!attr.hasModifier(BUBBLE_SPEED_ID) || Math.abs(attr.getModifier(BUBBLE_SPEED_ID).amount() - speedBonus) > 0.001)) {
               attr.removeModifier(BUBBLE_SPEED_ID);
               if (effectiveLvl > 1) {
                  attr.addTransientModifier(new AttributeModifier(BUBBLE_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
               }
            }

         }, () -> {
            // The bonus is removed as soon as the circlet is no longer active.
            if (attr != null && attr.hasModifier(BUBBLE_SPEED_ID)) {
               attr.removeModifier(BUBBLE_SPEED_ID);
            }

         });
         return;
      }

   }

   /**
    * While the stance is active, right-clicks on blocks and with items are cancelled, so the
    * player cannot use anything.
    */
   @SubscribeEvent
   public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
      if (event.getEntity().getPersistentData().getBoolean("BubbleStanceActive")) {
         event.setCanceled(true);
      }

   }

   @SubscribeEvent
   public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
      if (event.getEntity().getPersistentData().getBoolean("BubbleStanceActive")) {
         event.setCanceled(true);
      }

   }

   @SubscribeEvent
   public static void onJump(LivingEvent.LivingJumpEvent event) {
      if (event.getEntity() instanceof Player) {
         Player p = (Player)event.getEntity();
         if (p.getPersistentData().getBoolean("BubbleStanceActive")) {
            // Zeroing vertical velocity on jump backs up the attribute lock in case the modifier
            // is not yet applied.
            p.setDeltaMovement(p.getDeltaMovement().x, 0.0, p.getDeltaMovement().z);
         }
      }

   }

   /**
    * Left-clicking a block or attacking an entity during the stance is cancelled and detonates the
    * bubble instead.
    */
   @SubscribeEvent
   public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
      if (event.getEntity() instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer)event.getEntity();
         if (player.getPersistentData().getBoolean("BubbleStanceActive")) {
            event.setCanceled(true);
            releaseTarget(player, true);
         }

      }
   }

   @SubscribeEvent
   public static void onAttackEntity(AttackEntityEvent event) {
      if (event.getEntity() instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer)event.getEntity();
         if (player.getPersistentData().getBoolean("BubbleStanceActive")) {
            event.setCanceled(true);
            releaseTarget(player, true);
         }

      }
   }

   /**
    * Re-applies the visible item cooldown on login from the counter saved in persistent data.
    */
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer)event.getEntity();
         int cd = player.getPersistentData().getInt("BubbleCirclet_CD");
         if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.BUBBLE_CIRCLET.get(), cd);
         }

      }
   }

   /**
    * Client-only, so the tooltip code never loads on a dedicated server.
    */
   @EventBusSubscriber(
      modid = "lost_saga_item",
      value = {Dist.CLIENT}
   )
   public static class BubbleCircletTooltip {
      // Lowest priority makes these edits run after other tooltip handlers, so the replaced title
      // and inserted lines are the final result.
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.BUBBLE_CIRCLET.get()) {
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);
            // Any existing "Slot:" line is removed before one is inserted at index 1, so only a
            // single slot line remains.
            event.getToolTip().removeIf((c) -> c.getString().contains("Slot:"));
            // Cooldown reduction and damage bonus come from the viewing player when there is one,
            // and are zero otherwise.
            float cdr = event.getEntity() instanceof Player ? GlobalSkillDamageHelper.getHelmetCdr(event.getEntity()) : 0.0F;
            float bonusDmg = event.getEntity() instanceof Player ? GlobalSkillDamageHelper.getDamageBonus(event.getEntity()) : 0.0F;
            // These repeat the server formulas in seconds. Level 1 shows DUR 10s, CD 30s and DMG
            // 10.
            float durSec = (200 + Math.round((effectiveLvl - 1) * 200.0F / 29.0F)) / 20.0F;
            float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 200.0F / 29.0F)) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);
            float rawDmg = 10.0F + (effectiveLvl - 1) * 40.0F / 29.0F;
            float finalDmg = rawDmg * (1.0F + bonusDmg);
            // Values are formatted to one decimal and a trailing ".0" is stripped, so 10.0 shows
            // as "10" and 14.9 stays "14.9".
            String durText = String.format(Locale.ROOT, "%.1f", durSec).replace(".0", "");
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
            String cdrText = cdr > 0.0F ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";
            String bonusText = bonusDmg > 0.0F ? " §a(+" + (int)(bonusDmg * 100.0F) + "%)" : "";
            String pad = "§r         ";
            // Displays the speed bonus as a whole percent: 0 at level 1 and 30 at level 30.
            int speedVal = Math.round((effectiveLvl - 1) * 30.0F / 29.0F);
            MutableComponent iconComp = Component.literal("\ue001").withStyle((s) -> s.withFont(ResourceLocation.parse("lost_saga_item:bubble_circlet")).withColor(16777215));
            if (evo > 0) {
               // Evolution 1 shows "I", 2 shows "II", and any higher value shows "III".
               String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
               event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dBubble Circlet +" + lvl + " Evolution " + roman)));
            } else {
               event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eBubble Circlet +" + lvl)));
            }

            // Lines are inserted in order just below the title, so the block always starts at
            // index 1.
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + speedVal));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Control target with bubble"));
            event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));
            // The evolution summary appears only while Shift is held. Otherwise a hint line takes
            // its place.
            if (Screen.hasShiftDown()) {
               event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
               event.getToolTip().add(i++, Component.literal("§7Evo I : Drowning Effect"));
               event.getToolTip().add(i++, Component.literal("§7Evo II : Magnetic Singularity"));
               event.getToolTip().add(i++, Component.literal("§7Evo III : Big Explode Chain"));
            } else {
               event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }

         }
      }
   }
}
