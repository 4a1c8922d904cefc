/*
 * Runs a delayed golem-summon skill for an active helm, plus a level-scaled speed bonus.
 * executeServerSkill checks the cast lock, the active item, the cooldown, the pending delay and
 * the gauge, in that order. It then computes level-based cooldown, lifetime, damage and health,
 * caches them in the player's persistent data and starts a 24-tick delay. onPlayerTick counts down
 * the cooldown and delay keys and calls summonAncientGolems on the delay's last tick, which
 * targets the nearest non-ally and spawns one big and two small golems. Login restores the item
 * cooldown display, and a client tooltip repeats the same formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbariProcedure;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class AncientHelmHandler {
   /**
    * Passed both to the cast lock and to the delay counter, so the spawn happens this many ticks
    * after a successful cast.
    */
   private static final int ANCIENT_CAST_DELAY = 24;

   /**
    * A null owner makes nothing an ally. Otherwise allies are the owner, allied players, tamed
    * animals the owner owns, armor stands, and any entity whose persistent data stores the owner's
    * UUID under OwnerUUID or SummonMasterUUID.
    */
   private static boolean isAlly(Entity e, Player owner) {
      if (owner == null) {
         return false;
      } else if (e == owner) {
         return true;
      } else {
         // For players the team check alone decides; the persistent-data checks below are never
         // reached for them.
         if (e instanceof Player p) {
            return owner.isAlliedTo(p);
         }

         if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return true;
         }

         if (e instanceof ArmorStand) {
            return true;
         } else {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
            CompoundTag nbt = e.getPersistentData();
            if (id.contains("summon")) {
               if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
                  return true;
               }

               if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) {
                  return true;
               }
            }

            if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) {
               return true;
            } else {
               return nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID());
            }
         }
      }
   }

   /**
    * Every failed guard returns without effect. The gauge is consumed only after the cooldown and
    * pending-delay checks pass, so a rejected cast costs no gauge.
    */
   public static void executeServerSkill(Player playerIn) {
      if (playerIn instanceof ServerPlayer sPlayer) {
         if (sPlayer.isAlive() && !sPlayer.level().isClientSide() && !GlobalCastHandler.isCasting(sPlayer)) {
            LostSagaCuriosFilter.findActive(sPlayer, LostSagaItemModItems.ANCIENT_HELM.get()).ifPresent(result -> {
               CompoundTag pData = sPlayer.getPersistentData();
               if (pData.getInt("AncientHelm_CD") <= 0) {
                  if (pData.getInt("AncientHelm_Delay") <= 0) {
                     if (LostSagaGaugeHandler.tryConsumeGauge(sPlayer, 3.0)) {
                        ItemStack stack = result.stack();
                        CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                        int lvl = tag.getInt("GearLevel");
                        // A missing or zero GearLevel counts as level 1, so every formula starts
                        // from its base value.
                        int effectiveLvl = Math.max(1, lvl);
                        float cdr = GlobalSkillDamageHelper.getHelmetCdr(sPlayer);
                        float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(sPlayer);
                        // Worked example at level 30: rawCd = 600 - round(29 * 6.8965516) = 400
                        // ticks, and with cdr 0.25 finalCd = 300. Also lifeTicks = 300 + round(29
                        // * 10.344828) = 600, damage ≈ 20 before the bonus, smallHp = 100 and
                        // bigHp = 200.
                        int rawCd = 600 - Math.round((effectiveLvl - 1) * 6.8965516F);
                        int finalCd = Math.round(rawCd * (1.0F - cdr));
                        int lifeTicks = 300 + Math.round((effectiveLvl - 1) * 10.344828F);
                        float baseSkillDmg = 10.0F + (effectiveLvl - 1) * 0.3448276F;
                        float finalSkillDmg = baseSkillDmg * (1.0F + bonusDmg);
                        double smallHp = 40.0 + (effectiveLvl - 1) * 2.0689655172413794;
                        double bigHp = 80.0 + (effectiveLvl - 1) * 4.137931034482759;
                        GlobalCastHandler.lockPlayerCast(sPlayer, ANCIENT_CAST_DELAY);
                        LsbariProcedure.execute(sPlayer);
                        // golems are spawned from onPlayerTick once the delay runs out, using these cached values
                        pData.putInt("AncientHelm_Delay", ANCIENT_CAST_DELAY);
                        pData.putInt("AncientHelm_LifeCache", lifeTicks);
                        pData.putFloat("AncientHelm_SkillDmgCache", finalSkillDmg);
                        pData.putDouble("AncientHelm_SmallHpCache", smallHp);
                        pData.putDouble("AncientHelm_BigHpCache", bigHp);
                        // The persistent counter is the one the skill checks and the tick handler
                        // decrements; the item cooldown added next only mirrors it for display.
                        pData.putInt("AncientHelm_CD", finalCd);
                        sPlayer.getCooldowns().addCooldown(LostSagaItemModItems.ANCIENT_HELM.get(), finalCd);
                     }
                  }
               }
            });
         }
      }
   }

   /**
    * A cache key that is missing or not positive falls back to the level-1 base values. The cache
    * keys are removed after the three spawns, so every cast must refill them.
    */
   private static void summonAncientGolems(ServerPlayer sPlayer) {
      ServerLevel world = (ServerLevel)sPlayer.level();
      CompoundTag pData = sPlayer.getPersistentData();
      int lifeTicks = pData.getInt("AncientHelm_LifeCache");
      float finalSkillDmg = pData.getFloat("AncientHelm_SkillDmgCache");
      double smallHp = pData.getDouble("AncientHelm_SmallHpCache");
      double bigHp = pData.getDouble("AncientHelm_BigHpCache");
      if (lifeTicks <= 0) {
         lifeTicks = 300;
      }

      if (finalSkillDmg <= 0.0F) {
         finalSkillDmg = 10.0F;
      }

      if (smallHp <= 0.0) {
         smallHp = 40.0;
      }

      if (bigHp <= 0.0) {
         bigHp = 80.0;
      }

      playSound(world, sPlayer.getX(), sPlayer.getY(), sPlayer.getZ(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.0F, 0.8F);
      LivingEntity lockedTarget = findTarget(world, sPlayer, 28.0);
      // The look vector is flattened to horizontal. Looking straight up or down leaves a near-zero
      // vector, so +Z is used instead to avoid normalizing zero.
      Vec3 look = sPlayer.getLookAngle().multiply(1.0, 0.0, 1.0);
      if (look.lengthSqr() < 0.001) {
         look = new Vec3(0.0, 0.0, 1.0);
      }

      look = look.normalize();
      // The look vector rotated 90 degrees in the horizontal plane; for look (0,0,1) this gives
      // (-1,0,0).
      Vec3 rightVec = new Vec3(-look.z, 0.0, look.x).normalize();
      // The big golem stands 3 blocks ahead; the two small ones stand 2 blocks to either side and
      // 1 block ahead.
      Vec3 posFront = sPlayer.position().add(look.scale(3.0));
      Vec3 posRight = sPlayer.position().add(rightVec.scale(2.0)).add(look.scale(1.0));
      Vec3 posLeft = sPlayer.position().add(rightVec.scale(-2.0)).add(look.scale(1.0));
      // The same damage value is passed as both slam and push damage; only health, speed, scale
      // and knockback resistance differ by type.
      spawnGolem(world, sPlayer, lockedTarget, posFront, "big", lifeTicks, finalSkillDmg, finalSkillDmg, bigHp);
      spawnGolem(world, sPlayer, lockedTarget, posRight, "small", lifeTicks, finalSkillDmg, finalSkillDmg, smallHp);
      spawnGolem(world, sPlayer, lockedTarget, posLeft, "small", lifeTicks, finalSkillDmg, finalSkillDmg, smallHp);
      pData.remove("AncientHelm_LifeCache");
      pData.remove("AncientHelm_SkillDmgCache");
      pData.remove("AncientHelm_SmallHpCache");
      pData.remove("AncientHelm_BigHpCache");
   }

   /**
    * Picks the living non-ally with the smallest squared distance. The search area is the owner's
    * box grown by range, so corners reach beyond range. The result is null when no candidate
    * exists.
    */
   private static LivingEntity findTarget(ServerLevel world, ServerPlayer owner, double range) {
      LivingEntity best = null;
      double bestDist = Double.MAX_VALUE;

      for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(range))) {
         if (e.isAlive() && !isAlly(e, owner)) {
            double d = e.distanceToSqr(owner);
            if (d < bestDist) {
               bestDist = d;
               best = e;
            }
         }
      }

      return best;
   }

   /**
    * All data is written before addFreshEntity, so it is present when the golem joins the world.
    * Storing the owner under both UUID keys makes isAlly treat the golems as allies of their
    * owner, so later findTarget calls skip them.
    */
   private static void spawnGolem(ServerLevel world, ServerPlayer owner, LivingEntity lockedTarget, Vec3 pos, String type, int lifeTicks, float slamDmg, float pushDmg, double hpValue) {
      Entity spawn = LostSagaItemModEntities.ANCIENT_SUMMON.get().create(world);
      if (spawn instanceof AncientSummonEntity golem) {
         golem.moveTo(pos.x, pos.y + 1.0, pos.z, owner.getYRot(), 0.0F);
         CompoundTag pd = golem.getPersistentData();
         pd.putUUID("OwnerUUID", owner.getUUID());
         pd.putUUID("SummonMasterUUID", owner.getUUID());
         pd.putInt("OwnerId", owner.getId());
         pd.putInt("Life", lifeTicks);
         pd.putInt("AncientSkillCD", 20);
         pd.putString("GolemType", type);
         pd.putBoolean("AncientSummonGolem", true);
         pd.putString("ancientgolemAnimation", "ancientgolemAnimation");
         pd.putFloat("AncientSlamDmg", slamDmg);
         pd.putFloat("AncientPushDmg", pushDmg);
         // The target is stored only if it is still alive at spawn time; otherwise the golem
         // starts without one.
         if (lockedTarget != null && lockedTarget.isAlive()) {
            pd.putUUID("AncientTargetUUID", lockedTarget.getUUID());
            pd.putInt("AncientTargetId", lockedTarget.getId());
            golem.setTarget(lockedTarget);
         }

         AttributeInstance hp = golem.getAttribute(Attributes.MAX_HEALTH);
         if (hp != null) {
            hp.setBaseValue(hpValue);
         }

         AttributeInstance dmg = golem.getAttribute(Attributes.ATTACK_DAMAGE);
         if (dmg != null) {
            // The base attack damage is zeroed; the skill damage is instead stored as
            // AncientSlamDmg and AncientPushDmg above.
            dmg.setBaseValue(0.0);
         }

         AttributeInstance spd = golem.getAttribute(Attributes.MOVEMENT_SPEED);
         if (spd != null) {
            spd.setBaseValue(type.equals("big") ? 0.24 : 0.38);
         }

         AttributeInstance scale = golem.getAttribute(Attributes.SCALE);
         if (scale != null) {
            scale.setBaseValue(type.equals("big") ? 1.45 : 1.0);
         }

         AttributeInstance kb = golem.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
         if (kb != null) {
            kb.setBaseValue(type.equals("big") ? 0.9 : 0.55);
         }

         // Health is set after max health is changed, so the golem starts full at the new maximum
         // rather than at its default health.
         golem.setHealth(golem.getMaxHealth());
         world.addFreshEntity(golem);
         LostSagaParticleHelper.force(world, ParticleTypes.EXPLOSION, pos.x, pos.y + 1.0, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
         LostSagaParticleHelper.force(world, ParticleTypes.POOF, pos.x, pos.y + 1.0, pos.z, 25, 0.8, 0.8, 0.8, 0.05);
      }
   }

   /**
    * Accepts either a SoundEvent or a Holder wrapping one; any other value plays nothing. The null
    * player argument means the caster hears the sound too.
    */
   private static void playSound(ServerLevel world, double x, double y, double z, Object sound, SoundSource source, float volume, float pitch) {
      SoundEvent event = null;
      if (sound instanceof SoundEvent s) {
         event = s;
      } else if (sound instanceof Holder<?> holder && holder.value() instanceof SoundEvent s) {
         event = s;
      }

      if (event != null) {
         world.playSound(null, x, y, z, event, source, volume, pitch);
      }
   }

   /**
    * The cooldown and the delay tick down independently, once per server tick, for every player,
    * whether or not the helm is worn.
    */
   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer p) {
         if (p.level().isClientSide()) {
            return;
         }

         CompoundTag pData = p.getPersistentData();
         int cd = pData.getInt("AncientHelm_CD");
         if (cd > 0) {
            pData.putInt("AncientHelm_CD", cd - 1);
         }

         int delay = pData.getInt("AncientHelm_Delay");
         if (delay > 0) {
            pData.putInt("AncientHelm_Delay", delay - 1);
            // The delay is 1 only on the tick it reaches zero. A cast sets it to 24, so the golems
            // spawn on the 24th following tick, and only once.
            if (delay == 1) {
               summonAncientGolems(p);
            }
         }

         AttributeInstance speedAttr = p.getAttribute(Attributes.MOVEMENT_SPEED);
         ResourceLocation idSpeed = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "ancient_helm_speed");
         // The modifier is re-added only when it is missing or its amount changed by more than
         // 0.001. It adds 1% of base speed per effective level, so level 5 gives +5%. Being
         // transient, it is not saved and is rebuilt here each tick.
         LostSagaCuriosFilter.findActive(p, LostSagaItemModItems.ANCIENT_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            double speedBonus = effectiveLvl * 0.01;
            if (speedAttr != null) {
               AttributeModifier mod = speedAttr.getModifier(idSpeed);
               if (mod == null || Math.abs(mod.amount() - speedBonus) > 0.001) {
                  speedAttr.removeModifier(idSpeed);
                  speedAttr.addTransientModifier(new AttributeModifier(idSpeed, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
               }
            }
         }, () -> {
            // Taking the helm off or deactivating it removes the bonus on the next tick.
            if (speedAttr != null && speedAttr.hasModifier(idSpeed)) {
               speedAttr.removeModifier(idSpeed);
            }
         });
      }
   }

   /**
    * Item cooldowns do not carry over a relog, so they are rebuilt from the persistent counter.
    */
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         int cd = player.getPersistentData().getInt("AncientHelm_CD");
         if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.ANCIENT_HELM.get(), cd);
         }
      }
   }

   @EventBusSubscriber(
      modid = "lost_saga_item",
      value = {Dist.CLIENT}
   )
   public static class AncientTooltip {
      // Runs at lowest priority so other listeners have already added their lines. It drops any
      // "Slot:" line, replaces the title, then inserts stat lines using the skill's formulas in
      // seconds; at level 1 with no reduction that is a 15s duration and a 30s cooldown. The title
      // shows the raw level, while the stats use the effective level.
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.ANCIENT_HELM.get()) {
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(1, lvl);
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
            float durSec = (300.0F + Math.round((effectiveLvl - 1) * 10.344828F)) / 20.0F;
            float rawCdSec = (600.0F - Math.round((effectiveLvl - 1) * 6.8965516F)) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);
            float durRounded = Math.round(durSec * 10.0F) / 10.0F;
            // A trailing ".0" is dropped, so 15.0 shows as "15" but 15.5 stays as is.
            String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int)durRounded) : String.valueOf(durRounded);
            float cdRounded = Math.round(finalCdSec * 10.0F) / 10.0F;
            String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);
            // For example, a cdr of 0.25 appends a green "(-25%)"; with no reduction nothing is
            // appended.
            String cdrText = cdr > 0.0F ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";
            String pad = "§r         ";
            // A single character drawn with the lost_saga_item:ancient_helm font, in white.
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:ancient_helm")).withColor(16777215));
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eAncient Helm +" + lvl)));
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // This matches the tick handler's bonus of 1% speed per effective level.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Summon an ancient golem to slam and push target"));
            event.getToolTip().add(i++, Component.literal(" §7DUR Summon: " + durText + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
         }
      }
   }
}
