/*
 * Runs the Dr. Spider armor's cast skill and its passive stats. A server-side cast picks a target
 * point, spends gauge and writes the zone's settings into the caster's persistent data. The
 * per-tick handler then reads that data to draw a ring and drop spider summons in groups. The
 * DrSpider_ keys are the shared state between the cast, tick and login handlers, and the tick
 * handler counts down the cooldown, ring timer, spawn delay and summons left. A client-only nested
 * listener rebuilds the item tooltip with the same cooldown and damage formulas as the cast.
 */
package net.mcreator.lostsagaitem;

import java.util.Random;
import java.util.UUID;

import net.mcreator.lostsagaitem.entity.DrSpiderSummonEntity;
import net.mcreator.lostsagaitem.init.LostSagaItemModEntities;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsmcsumdoneAniProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Static handlers on this class are registered on the mod's event bus, so it holds no instance
 * state.
 */
@EventBusSubscriber(modid = "lost_saga_item")
public class DrSpiderHandler {
   /**
    * One shared generator for group sizes, spawn positions and spawn yaw across all players.
    */
   private static final Random random = new Random();
   /**
    * Pale cream dust particle at scale 1.8, used for every point of the zone ring.
    */
   private static final DustParticleOptions CREAM_RING = new DustParticleOptions(new Vector3f(1.0F, 0.96F, 0.74F), 1.8F);

   /**
    * Entry point for the skill, meant to run on the server. Non-server players, dead players and
    * players mid-cast return with no message.
    */
   public static void executeServerSkillLogic(Player playerIn) {
      if (!(playerIn instanceof ServerPlayer player)) {
         return;
      } else if (player.isAlive() && !player.level().isClientSide()) {
         // An active cast lock blocks a new cast, so the 14-tick lock set below also stops the
         // skill being re-cast during its own animation.
         if (GlobalCastHandler.isCasting(player)) {
            return;
         }
         // Only activate if Dr. Spider Armor is equipped
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DR_SPIDER_ARMOR.get()).ifPresent((result) -> {
            CompoundTag nbt = player.getPersistentData();
            // The gate is the tick-counted DrSpider_CD value in persistent data, not the item
            // cooldown; the item cooldown only mirrors it.
            if (nbt.getInt("DrSpider_CD") <= 0) {
               ServerLevel world = (ServerLevel)player.level();
               // Ambil level dan evolution dari item yang equipped
               int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
               int evo = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

               // Level 0 is treated as level 1, so the formulas below never drop under their
               // level-1 values.
               int effectiveLvl = Math.max(1, lvl);
               float cdr = GlobalSkillDamageHelper.getArmorCdr(player);
               // Base cooldown falls linearly from 1000 ticks at level 1 to 400 at level 30: 1000
               // - round(29 * 600 / 29) = 400.
               int rawCd = 1000 - Math.round((effectiveLvl - 1) * 600.0F / 29.0F);
               // Armor CDR scales the base cooldown, e.g. 400 ticks with cdr 0.2 gives
               // round(320.0) = 320 ticks.
               int cdTicks = Math.round(rawCd * (1.0F - cdr));
               double maxRange = 40.0D;
               Vec3 start = player.getEyePosition();
               Vec3 end = start.add(player.getLookAngle().scale(maxRange));
               LivingEntity lockedTarget = null;
               double closestDist = Double.MAX_VALUE;

               // Cari target mob terdekat dalam jangkauan pandang
               for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(maxRange))) {
                  // A mob counts as aimed at when the 40-block look segment crosses its box grown
                  // by 0.5. Among those, the nearest by squared distance to the player wins, not
                  // the first one hit along the ray.
                  if (e != player && e.isAlive() && e.getBoundingBox().inflate(0.5D).clip(start, end).isPresent()) {
                     double dist = player.distanceToSqr(e);
                     if (dist < closestDist) {
                        closestDist = dist;
                        lockedTarget = e;
                     }
                  }
               }

               // The zone centres on the locked mob's feet, or else on the first block the look
               // ray hits. A miss within 40 blocks aborts with a message before any gauge or
               // cooldown is spent.
               Vec3 finalPos = null;
               if (lockedTarget != null) {
                  finalPos = lockedTarget.position();
               } else {
                  // Fallback ke raycast ke tanah jika tidak ada target mob
                  BlockHitResult hit = world.clip(
                     new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
                  );
                  if (hit.getType() == HitResult.Type.MISS) {
                     player.displayClientMessage(
                        Component.literal("§c[!] Invalid target! Aim at ground or mob."), true
                     );
                     return;
                  }
                  finalPos = hit.getLocation();
               }

               // Gauge is taken only after a valid target is found, and a failed charge ends the
               // cast with nothing written.
               if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) {
                  return;
               }

               // Damage dikali 2x multiplier
               float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
               // Summon damage rises linearly from 3 at level 1 to 15 at level 30.
               float rawDmg = 3.0F + (effectiveLvl - 1) * 12.0F / 29.0F;
               // Doubled, then scaled by the damage bonus. Level 30 with a 0.5 bonus gives 15 * 2
               // * 1.5 = 45.
               float finalDmg = rawDmg * 2.0F * (1.0F + bonusDmg);

               // These keys are what the tick handler reads to run the zone; writing them is what
               // starts it.
               nbt.putInt("DrSpider_EvoLevel", evo);
               nbt.putDouble("DrSpider_TargetX", finalPos.x);
               nbt.putDouble("DrSpider_TargetY", finalPos.y);
               nbt.putDouble("DrSpider_TargetZ", finalPos.z);
               nbt.putFloat("DrSpider_BombDmg", finalDmg);
               // The zone lasts 200 ticks, and spawning stops when this timer reaches zero even if
               // summons remain.
               nbt.putInt("DrSpider_CircleTimer", 200);
               // Evo 2 allows 15 summons, evo 3 or more allows 20, and anything else, including
               // evo 1, allows 10.
               nbt.putInt("DrSpider_SummonsLeft", evo == 2 ? 15 : (evo >= 3 ? 20 : 10));
               // Zero delay makes the tick handler drop the first group on the very next tick.
               nbt.putInt("DrSpider_SpawnDelay", 0);
               nbt.putInt("DrSpider_CD", cdTicks);
               // Saved so summons keep the caster's UUID as owner even though spawning happens
               // later, over many ticks.
               nbt.putUUID("DrSpider_OwnerUUID", player.getUUID());

               // Cast: cooldown dimulai dari sini, bukan saat zona berakhir
               player.getCooldowns().addCooldown(LostSagaItemModItems.DR_SPIDER_ARMOR.get(), cdTicks);
               LsmcsumdoneAniProcedure.execute(player);
               // Locks further casts for 14 ticks while the summon animation plays.
               GlobalCastHandler.lockPlayerCast(player, 14);
               world.playSound(
                  null, finalPos.x, finalPos.y, finalPos.z,
                  SoundEvents.EVOKER_PREPARE_SUMMON,
                  SoundSource.PLAYERS, 2.0F, 0.5F
               );
            }
         });
      } else {
         return;
      }
   }

   /**
    * Runs after every player tick on the server and advances all the skill's countdowns by one
    * tick each. It also keeps the passive stat modifiers in step with the equipped armor.
    */
   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (!(event.getEntity() instanceof ServerPlayer player)) {
         return;
      } else if (player.level().isClientSide()) {
         return;
      } else {
         ServerLevel world = (ServerLevel)player.level();
         CompoundTag nbt = player.getPersistentData();

         // The cooldown counts down whether or not the armor is still equipped, and stops at zero.
         int cd = nbt.getInt("DrSpider_CD");
         if (cd > 0) {
            nbt.putInt("DrSpider_CD", cd - 1);
         }

         // Any of these attributes may be absent, so each modifier step below checks for null
         // first.
         AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
         AttributeInstance toughAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
         AttributeInstance kbAttr = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
         ResourceLocation idArmor = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "spider_armor_def");
         ResourceLocation idTough = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "spider_armor_tough");
         ResourceLocation idKb = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "spider_armor_kb");
         // While the armor is active the three bonuses are kept at the level's values. Once it is
         // no longer found, all three modifiers are removed.
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.DR_SPIDER_ARMOR.get())
            .ifPresentOrElse(
               (found) -> {
                  // Ambil level dari item yang equipped, default ke 1 jika 0
                  int lvl = found.stack().has(DataComponents.CUSTOM_DATA)
                     ? found.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
                  int effectiveLvl = Math.max(1, lvl);
                  // Bonuses grow per level, e.g. level 3 gives armor 1.002, toughness 0.501 and
                  // knockback resistance 0.03.
                  double armorBonus = effectiveLvl * 0.334D;
                  double toughBonus = effectiveLvl * 0.167D;
                  double kbBonus = effectiveLvl * 0.01D;
                  if (armorAttr != null) {
                     AttributeModifier mod = armorAttr.getModifier(idArmor);
                     // The modifier is replaced only when missing or off by more than 0.001, so an
                     // unchanged level costs no attribute updates per tick. Transient modifiers
                     // are used, so they are not saved with the player.
                     if (mod == null || Math.abs(mod.amount() - armorBonus) > 0.001D) {
                        armorAttr.removeModifier(idArmor);
                        armorAttr.addTransientModifier(new AttributeModifier(idArmor, armorBonus, AttributeModifier.Operation.ADD_VALUE));
                     }
                  }
                  if (toughAttr != null) {
                     AttributeModifier mod = toughAttr.getModifier(idTough);
                     if (mod == null || Math.abs(mod.amount() - toughBonus) > 0.001D) {
                        toughAttr.removeModifier(idTough);
                        toughAttr.addTransientModifier(new AttributeModifier(idTough, toughBonus, AttributeModifier.Operation.ADD_VALUE));
                     }
                  }
                  if (kbAttr != null) {
                     AttributeModifier mod = kbAttr.getModifier(idKb);
                     if (mod == null || Math.abs(mod.amount() - kbBonus) > 0.001D) {
                        kbAttr.removeModifier(idKb);
                        kbAttr.addTransientModifier(new AttributeModifier(idKb, kbBonus, AttributeModifier.Operation.ADD_VALUE));
                     }
                  }
               },
               () -> {
                  // Only modifiers carrying this skill's ids are removed; other sources on the
                  // same attributes stay in place.
                  if (armorAttr != null && armorAttr.hasModifier(idArmor)) {
                     armorAttr.removeModifier(idArmor);
                  }
                  if (toughAttr != null && toughAttr.hasModifier(idTough)) {
                     toughAttr.removeModifier(idTough);
                  }
                  if (kbAttr != null && kbAttr.hasModifier(idKb)) {
                     kbAttr.removeModifier(idKb);
                  }
               }
            );

         // The ring and spawning run only while the timer is positive. Reaching zero, by running
         // out or by all summons being placed, ends the zone.
         int circleTimer = nbt.getInt("DrSpider_CircleTimer");
         if (circleTimer > 0) {
            nbt.putInt("DrSpider_CircleTimer", circleTimer - 1);
            Vec3 center = new Vec3(
               nbt.getDouble("DrSpider_TargetX"),
               nbt.getDouble("DrSpider_TargetY"),
               nbt.getDouble("DrSpider_TargetZ")
            );

            // Sixty dust points, one every 6 degrees from 0 to 354, trace a 7.5-block circle 0.2
            // above the centre.
            for (int i = 0; i < 360; i += 6) {
               double rad = Math.toRadians(i);
               LostSagaParticleHelper.force(
                  world, CREAM_RING,
                  center.x + Math.cos(rad) * 7.5D, center.y + 0.2D, center.z + Math.sin(rad) * 7.5D,
                  1, 0.0D, 0.0D, 0.0D, 0.0D
               );
            }

            // Drop spider dengan jeda antar kelompok (skip jeda pertama agar spawn langsung saat timer set)
            int left = nbt.getInt("DrSpider_SummonsLeft");
            // One group drops on a tick with zero delay, then 14 waiting ticks follow, so groups
            // land every 15 ticks. With one spider per group, 14 groups fit inside the 200-tick
            // timer.
            int spawnDelay = nbt.getInt("DrSpider_SpawnDelay");
            if (left > 0) {
               if (spawnDelay <= 0) {
                  // Each group holds 1 to 3 spiders, capped at the number left, so the total never
                  // exceeds the evolution's maximum.
                  int toSpawn = Math.min(1 + random.nextInt(3), left);
                  for (int i = 0; i < toSpawn; i++) {
                     // Taking the square root of a uniform value spreads points evenly over the
                     // disc's area instead of crowding the centre. The radius matches the
                     // 7.5-block ring.
                     double r = 7.5 * Math.sqrt(random.nextDouble());
                     double theta = random.nextDouble() * 2.0 * Math.PI;
                     // Spiders start 4 blocks above the centre height at a random spot inside the
                     // ring.
                     Vec3 spawnPos = new Vec3(center.x + r * Math.cos(theta), center.y + 4.0, center.z + r * Math.sin(theta));
                     DrSpiderSummonEntity spawn = new DrSpiderSummonEntity((EntityType)LostSagaItemModEntities.DR_SPIDER_SUMMON.get(), world);
                     spawn.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, random.nextFloat() * 360.0F, 0.0F);
                     // The UUID saved at cast time is used when present, otherwise the ticking
                     // player's own UUID.
                     UUID ownerUUID = nbt.hasUUID("DrSpider_OwnerUUID")
                        ? nbt.getUUID("DrSpider_OwnerUUID")
                        : player.getUUID();
                     spawn.getPersistentData().putUUID("SummonMasterUUID", ownerUUID);
                     spawn.getPersistentData().putUUID("OwnerUUID", ownerUUID);
                     spawn.getPersistentData().putBoolean("IsPlayerSummon", true);
                     spawn.getPersistentData().putFloat("SpiderBombDmg", nbt.getFloat("DrSpider_BombDmg"));
                     spawn.getPersistentData().putInt("SpiderEvo", nbt.getInt("DrSpider_EvoLevel"));
                     spawn.getPersistentData().putBoolean("IsDropping", true);
                     spawn.getPersistentData().putDouble("TargetY", center.y);
                     // The spider starts invulnerable, without physics or gravity, and marked as
                     // dropping toward TargetY.
                     spawn.setInvulnerable(true);
                     spawn.noPhysics = true;
                     spawn.setNoGravity(true);
                     world.addFreshEntity(spawn);
                  }
                  int remaining = left - toSpawn;
                  nbt.putInt("DrSpider_SummonsLeft", remaining);
                  // When the last summon is placed the timer is zeroed, which ends the ring at
                  // once; otherwise the 14-tick gap begins.
                  if (remaining <= 0) {
                     nbt.putInt("DrSpider_CircleTimer", 0);
                  } else {
                     nbt.putInt("DrSpider_SpawnDelay", 14);
                  }
               } else {
                  nbt.putInt("DrSpider_SpawnDelay", spawnDelay - 1);
               }
            }
         }
      }
   }

   /**
    * On login the item cooldown is re-applied from the saved tick count, so the client indicator
    * matches the NBT gate.
    */
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         int cd = player.getPersistentData().getInt("DrSpider_CD");
         if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.DR_SPIDER_ARMOR.get(), cd);
         }
      }
   }

   /**
    * Registered only on the client, since it reads key state and edits tooltips shown on screen.
    */
   @EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT})
   public static class DrSpiderTooltip {
      @SubscribeEvent(priority = EventPriority.LOWEST)
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         // Every other item returns at once, leaving its tooltip untouched.
         if (stack.getItem() != LostSagaItemModItems.DR_SPIDER_ARMOR.get()) return;

         CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
            ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
         int lvl      = tag.getInt("GearLevel");
         int evo      = tag.getInt("EvolutionLevel");
         int effLvl   = Math.max(1, lvl);

         // Any existing line containing "Slot:" is dropped so only the one added below stays.
         event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

         // When the tooltip has no player, CDR and damage bonus are 0 and the shown values are the
         // base ones.
         float cdr    = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getArmorCdr(p)    : 0.0F;
         float bonDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;

         // Same tick formula as the cast, divided by 20 to give seconds: level 1 gives 1000 / 20 =
         // 50 seconds.
         float rawCdSec  = (1000.0F - Math.round((effLvl - 1) * 600.0F / 29.0F)) / 20.0F;
         float finalCdSec = rawCdSec * (1.0F - cdr);
         float rawDmg     = 3.0F + (effLvl - 1) * 12.0F / 29.0F;
         float finalDmg   = rawDmg * 2.0F * (1.0F + bonDmg);

         // Formatting to one decimal and then removing ".0" turns 50.0 into "50" and keeps 40.5 as
         // "40.5".
         String cdText  = String.format(java.util.Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
         String dmgText = String.format(java.util.Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
         // The percentage is truncated to an integer, and the suffix appears only when the value
         // is positive.
         String cdrText   = cdr    > 0.0F ? " §a(-" + (int)(cdr * 100.0F)    + "%)" : "";
         String bonusText = bonDmg > 0.0F ? " §a(+" + (int)(bonDmg * 100.0F) + "%)" : "";
         String pad = "§r         ";

         // The glyph is drawn in the item's own font resource, in white, as an icon before the
         // name.
         MutableComponent iconComp = Component.literal("\uE001")
            .withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:dr_spider_armor")).withColor(0xFFFFFF));

         if (evo > 0) {
            String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dDr. Spider Armor +" + lvl + " Evolution " + roman)));
         } else {
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eDr. Spider Armor +" + lvl)));
         }

         // New lines are inserted from index 1 in order, just under the name and above any
         // remaining lines.
         int i = 1;
         event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eArmor"));
         event.getToolTip().add(i++, Component.literal(pad + "§9Defense +" + lvl));
         event.getToolTip().add(i++, Component.literal(pad));
         event.getToolTip().add(i++, Component.literal("§fCast: Summon a swarm of spiders in an area"));
         // Uses the same evolution-to-maximum mapping as the cast, so the shown count matches the
         // summons that spawn.
         event.getToolTip().add(i++, Component.literal(" §7Max Summon: " + (evo == 2 ? 15 : (evo >= 3 ? 20 : 10))));
         event.getToolTip().add(i++, Component.literal(" §7DMG Summon: " + dmgText + bonusText));
         event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
         event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));

         // Shift is read each time the tooltip is built, so the extra evolution lines appear or
         // hide as the key changes.
         if (Screen.hasShiftDown()) {
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
            event.getToolTip().add(i++, Component.literal("§7Evo I : Spider inflicts Poison III"));
            event.getToolTip().add(i++, Component.literal("§7Evo II : +5 Max Summons"));
            event.getToolTip().add(i++, Component.literal("§7Evo III : +10 Max Summons"));
         } else {
            event.getToolTip().add(i++, Component.literal(""));
            event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
         }
      }
   }
}
