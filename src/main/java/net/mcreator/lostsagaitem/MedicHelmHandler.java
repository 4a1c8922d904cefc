/*
 * Implements the Medic Helm healing skill and its passive speed bonus. castSkill checks that the
 * helm is active in a curios slot, that no cooldown or heal is running and that gauge can be paid.
 * It then writes a cooldown count and a heal schedule (ticks, interval, amount, cached evolution)
 * into the player's persistent data. onPlayerTick reads those keys every server tick, counts them
 * down, heals at each interval and deletes the schedule when it ends. The tooltip repeats the same
 * formulas so the shown numbers follow the item's GearLevel and EvolutionLevel.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LssummProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedicHelmHandler {
   /**
    * Checks run in order, and the first matching branch decides. Other players count only through
    * isAlliedTo. Tamed animals count only when owned by the caster, and every villager counts.
    * Other ownables count when their player owner is the caster or allied to them. Anything else
    * counts if its registry path contains "summon", whatever its owner, or if its SummonMasterUUID
    * matches the caster.
    */
   private static boolean isAlly(Entity e, Player owner) {
      if (e == owner) {
         return true;
      } else if (e instanceof Player) {
         return owner.isAlliedTo(e);
      } else if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
         return true;
      } else if (e instanceof Villager) {
         return true;
      } else if (e instanceof OwnableEntity ownable && ownable.getOwner() instanceof Player) {
         return ownable.getOwner() == owner || owner.isAlliedTo(ownable.getOwner());
      } else {
         String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
         // The contains check guards getUUID, so entities without the key fall to false instead of
         // reading a missing UUID.
         return entityId.contains("summon") ? true : e.getPersistentData().contains("SummonMasterUUID") && e.getPersistentData().getUUID("SummonMasterUUID").equals(owner.getUUID());
      }
   }

   /**
    * Every early return happens before gauge is consumed or state is written, except the gauge
    * check itself, which consumes on success.
    */
   public static void castSkill(ServerPlayer player) {
      if (GlobalCastHandler.isCasting(player)) return;

      LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEDIC_HELM.get()).ifPresent(result -> {
         CompoundTag pData = player.getPersistentData();

         // A running heal also blocks recasting, so a short cooldown from high reduction cannot
         // overlap two heal schedules.
         if (pData.getInt("MedicHelm_CD") > 0 || pData.getInt("MedicHelm_HealTicks") > 0) return;

         if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

         net.minecraft.world.item.ItemStack stack = result.stack();
         // Missing custom data or a missing key both give 0.
         int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
         int evo = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("EvolutionLevel") : 0;

         // Level 0 is treated as level 1, so every formula below starts at its level-1 value.
         int effectiveLvl = Math.max(1, lvl);
         float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

         // The cooldown falls by about 6.9 ticks per level. Level 1 gives 600 ticks (30 s), and
         // level 30 gives 600 - round(29 * 6.8965516) = 400 ticks.
         int rawCd = 600 - Math.round((effectiveLvl - 1) * 6.8965516F);

         // Reduction scales the cooldown, so 400 ticks with cdr 0.2 becomes 320. A cdr of 1 or
         // more would leave zero or a negative value, which the tick handler treats as no
         // cooldown.
         int finalCd = Math.round(rawCd * (1.0F - cdr));

         pData.putInt("MedicHelm_CD", finalCd);
         // The item cooldown is only the visible overlay. The persistent count is what gates
         // casting and survives relogging.
         player.getCooldowns().addCooldown(LostSagaItemModItems.MEDIC_HELM.get(), finalCd);
         GlobalCastHandler.lockPlayerCast(player, 8);
         LssummProcedure.execute(player);
         player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.2F, 1.5F);
         // Total healing is 20 HP at level 1 and 20 + 29 * 1.3793104 = 60 HP at level 30.
         float totalHpToHeal = 20.0F + (effectiveLvl - 1) * 1.3793104F;
         // The pulse count matches the divisor because pulses fire when the remaining ticks are a
         // multiple of the interval. Evo 3+ gets one pulse on the next tick (1 % 1 == 0). Evo 2
         // pulses at 180, 120 and 60, so three pulses. Evo 0 and 1 pulse at 200, 160, 120, 80 and
         // 40, so five pulses.
         if (evo >= 3) {
            pData.putInt("MedicHelm_HealTicks", 1);
            pData.putInt("MedicHelm_Interval", 1);
            pData.putFloat("MedicHelm_HealPerTick", totalHpToHeal);
         } else if (evo == 2) {
            pData.putInt("MedicHelm_HealTicks", 180);
            pData.putInt("MedicHelm_Interval", 60);
            pData.putFloat("MedicHelm_HealPerTick", totalHpToHeal / 3.0F);
         } else {
            pData.putInt("MedicHelm_HealTicks", 200);
            pData.putInt("MedicHelm_Interval", 40);
            pData.putFloat("MedicHelm_HealPerTick", totalHpToHeal / 5.0F);
         }
         // Caching the evolution keeps area-versus-self healing fixed for the whole schedule, even
         // if the helm is swapped mid-heal.
         pData.putInt("MedicHelm_EvoCache", evo);
      });
   }

   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      // The cooldown overlay is not restored by itself after login, so it is rebuilt from the
      // persisted tick count.
      if (event.getEntity() instanceof ServerPlayer player) {
         int cd = player.getPersistentData().getInt("MedicHelm_CD");
         if (cd > 0) {
            player.getCooldowns().addCooldown(LostSagaItemModItems.MEDIC_HELM.get(), cd);
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      // Runs on the server only. The speed modifier, cooldown countdown and heal schedule are all
      // handled here once per tick.
      if (event.getEntity() instanceof ServerPlayer player) {
         ServerLevel world = (ServerLevel)player.level();
         CompoundTag nbt = player.getPersistentData();
         AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
         // A fixed id means the modifier is replaced rather than stacked each tick.
         ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "medic_helm_speed_bonus");
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.MEDIC_HELM.get()).ifPresentOrElse(r -> {
            int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(1, lvl);
            // ADD_MULTIPLIED_BASE adds a fraction of base speed, so level 5 gives +5%.
            double bonus = effectiveLvl * 0.01;
            // The modifier is rebuilt only when it is missing or its amount is off by more than
            // 0.001. This avoids removing and re-adding it every tick.
            if (speedAttr != null && (!speedAttr.hasModifier(id) || Math.abs(speedAttr.getModifier(id).amount() - bonus) > 0.001)) {
               speedAttr.removeModifier(id);
               if (effectiveLvl > 0) {
                  speedAttr.addTransientModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
               }
            }
         }, () -> {
            // Unequipping or deactivating the helm drops the bonus on the next tick.
            if (speedAttr != null && speedAttr.hasModifier(id)) {
               speedAttr.removeModifier(id);
            }
         });
         // The cooldown keeps counting down whether or not the helm is worn.
         int cd = nbt.getInt("MedicHelm_CD");
         if (cd > 0) {
            nbt.putInt("MedicHelm_CD", cd - 1);
         }

         int healTicks = nbt.getInt("MedicHelm_HealTicks");
         if (healTicks > 0) {
            nbt.putInt("MedicHelm_HealTicks", healTicks - 1);
            int interval = nbt.getInt("MedicHelm_Interval");
            int evo = nbt.getInt("MedicHelm_EvoCache");
            float healAmount = nbt.getFloat("MedicHelm_HealPerTick");
            // The test uses the count before decrementing, which is what lines the pulses up with
            // the schedule set in castSkill.
            if (healTicks % interval == 0) {
               world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, 1.2F);
               world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 2.0F);
               // Evolution 1 and up heal every living ally within 2.5 blocks of the player's box.
               // The player is included because isAlly accepts the owner.
               if (evo >= 1) {
                  AABB healBox = player.getBoundingBox().inflate(2.5);
                  List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, healBox, e -> e.isAlive() && isAlly(e, player));

                  for(LivingEntity target : targets) {
                     // Healing is added directly, with no event or regeneration, and
                     // LivingEntity.setHealth caps the result at max health.
                     target.setHealth(target.getHealth() + healAmount);
                     spawnHealParticles(world, target);
                  }
               } else {
                  player.setHealth(player.getHealth() + healAmount);
                  spawnHealParticles(world, player);
               }
            }

            // After the final tick every schedule key is removed, so later reads return 0 and
            // castSkill can run again.
            if (healTicks - 1 <= 0) {
               nbt.remove("MedicHelm_HealTicks");
               nbt.remove("MedicHelm_Interval");
               nbt.remove("MedicHelm_HealPerTick");
               nbt.remove("MedicHelm_EvoCache");
            }
         }
      }
   }

   /**
    * Spawns ten hearts spread over a 1.5-block square around the target and up to its full height.
    */
   private static void spawnHealParticles(ServerLevel world, LivingEntity target) {
      for(int i = 0; i < 10; ++i) {
         double px = target.getX() + (world.random.nextDouble() - 0.5) * 1.5;
         double py = target.getY() + world.random.nextDouble() * target.getBbHeight();
         double pz = target.getZ() + (world.random.nextDouble() - 0.5) * 1.5;
         LostSagaParticleHelper.force(world, ParticleTypes.HEART, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
      }
   }

   /**
    * Client-only tooltip that rebuilds the helm's description.
    */
   @EventBusSubscriber(
      modid = "lost_saga_item",
      value = {Dist.CLIENT}
   )
   public static class MedicHelmTooltip {
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         net.minecraft.world.item.ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.MEDIC_HELM.get()) {
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int evo = tag.getInt("EvolutionLevel");
            int effectiveLvl = Math.max(1, lvl);
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            // Without a player, such as on menus, no reduction is shown.
            float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
            // Uses the same formula as castSkill, shown in seconds, but reduction is applied
            // without tick rounding. The shown value can therefore differ slightly from the real
            // cooldown.
            float rawCdSec = (600 - Math.round((effectiveLvl - 1) * 6.8965516F)) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);
            float heartTotalFloat = 20.0F + (effectiveLvl - 1) * 1.3793104F;
            // Converts HP to hearts: 20 HP shows as 10 hearts, and 60 HP as 30.
            int heartTotal = Math.round(heartTotalFloat / 2.0F);
            // One decimal, with a trailing ".0" removed, so 30.0 shows as "30" and 24.5 stays
            // "24.5".
            String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
            // The percentage is truncated, so a cdr of 0.257 shows as -25%.
            String cdrText = cdr > 0.0F ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";
            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(style -> style.withFont(ResourceLocation.parse("lost_saga_item:medic_helm")).withColor(16777215));
            if (evo > 0) {
               // Any level above 2 is labelled III, matching castSkill's evo >= 3 branch.
               String roman = evo == 1 ? "I" : (evo == 2 ? "II" : "III");
               event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §dMedic Helm +" + lvl + " Evolution " + roman)));
            } else {
               event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eMedic Helm +" + lvl)));
            }

            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            // The shown speed number equals the percent bonus applied in onPlayerTick.
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Healing hearth"));
            event.getToolTip().add(i++, Component.literal(" §7HP Max: " + heartTotal + " Heart"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
            event.getToolTip().add(i++, Component.literal(""));
            // Screen.hasShiftDown reads the live key state, so the section flips whenever the
            // tooltip is redrawn.
            if (Screen.hasShiftDown()) {
               event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
               event.getToolTip().add(i++, Component.literal("§7Evo I : Heal area"));
               event.getToolTip().add(i++, Component.literal("§7Evo II : Speed the heal"));
               event.getToolTip().add(i++, Component.literal("§7Evo III : Instant Healing"));
            } else {
               event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
            }
         }
      }
   }
}
