/*
 * Implements the Lily Circlet helmet: an active skill that, once cast, arms a short buff so that
 * the next non-allied living attacker to hurt the wearer falls asleep, plus a passive movement
 * speed bonus scaled by gear level. All state lives in persistent entity NBT. The player holds the
 * cooldown, the buff timer and the level captured at cast, and each sleeping entity holds its own
 * sleep timer. executeServerSkill starts the cycle, the tick handlers count the timers down and
 * keep the speed modifier in step with the equipped item, and the incoming damage handler both
 * triggers sleep and wakes sleepers when they are hit. A client-only nested class rewrites the
 * item tooltip using the same formulas.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.Lsmcbuff1Procedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LilyCircletHandler {
   /**
    * A fixed id lets the tick handler find, compare and remove its own speed modifier without
    * touching other modifiers on the attribute.
    */
   private static final ResourceLocation LILY_SPEED_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "lily_circlet_speed");

   /**
    * Decides who the sleep reaction must spare, and the first matching check wins. A null owner
    * spares nobody, and the owner and armor stands are always spared. Other players are spared
    * only when isAlliedTo says so, and tamed animals only when this player owns them.
    */
   private static boolean isAlly(Entity e, Player owner) {
      if (owner == null) return false;
      if (e == owner) return true;
      if (e instanceof Player p) return owner.isAlliedTo(p);
      if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
      if (e instanceof ArmorStand) return true;
      CompoundTag nbt = e.getPersistentData();
      // Any entity carrying one of these summon flags counts as an ally with no owner comparison,
      // while the two UUID keys below must match the owner's UUID.
      if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
      if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
      if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
      return false;
   }

   /**
    * Entry point for casting. It acts only for a living ServerPlayer who is not already locked in
    * a cast and has the circlet active in a slot that LostSagaCuriosFilter accepts.
    */
   public static void executeServerSkill(Player playerIn) {
      if (playerIn instanceof ServerPlayer player && player.isAlive() && !player.level().isClientSide()) {
         if (GlobalCastHandler.isCasting(player)) return;

         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LILY_CIRCLET.get())
                 .ifPresent(result -> {
                    CompoundTag nbt = player.getPersistentData();
                    // The NBT cooldown decides whether the skill can fire; the vanilla item
                    // cooldown set below only mirrors it for display.
                    if (nbt.getInt("LilyCirclet_CD") <= 0) {
                       double gaugeCost = 3.0;
                       // Gauge is spent only after the cooldown check passes. If the player cannot
                       // pay, nothing else happens and no cooldown starts.
                       if (!LostSagaGaugeHandler.tryConsumeGauge(player, gaugeCost)) return;

                       int lvl = 0;
                       if (result.stack().has(DataComponents.CUSTOM_DATA)) lvl = result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                       // A missing GearLevel reads as 0 and is raised to 1, so the formulas below
                       // always see a level from 1 to 30.
                       int effectiveLvl = Math.max(1, Math.min(30, lvl));

                       float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
                       // The cooldown shrinks linearly from 500 ticks at level 1 to 300 at level
                       // 30. At level 15, 14 * 200 / 29 = 96.55 rounds to 97, giving 403 ticks,
                       // and a 0.1 helmet reduction then gives round(362.7) = 363.
                       int rawCd = 500 - Math.round((effectiveLvl - 1) * 200.0F / 29.0F);
                       int cdTicks = Math.round(rawCd * (1.0F - cdr));

                       nbt.putInt("LilyCirclet_CD", cdTicks);
                       player.getCooldowns().addCooldown(LostSagaItemModItems.LILY_CIRCLET.get(), cdTicks);
                       Lsmcbuff1Procedure.execute(player);
                       GlobalCastHandler.lockPlayerCast(player, 16);
                       // The buff lasts 200 ticks. The level is saved with it so the sleep length
                       // uses the level at cast time, even if the item changes before a hit.
                       nbt.putInt("LilyCircletBuffTimer", 200);
                       nbt.putInt("LilySavedLvl", effectiveLvl);

                       player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, 1.2F);
                    }
                 });
      }
   }

   @SubscribeEvent
   public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
      if (event.getEntity().level().isClientSide()) return;
      LivingEntity victim = event.getEntity();
      Entity source = event.getSource().getEntity();
      // This runs for every victim before the trigger check. Any hit on a sleeping entity ends its
      // stun and clears its timer, which is the "Canceled by damage" rule shown in the tooltip.
      if (victim.getPersistentData().getInt("LilySleepTimer") > 0) {
         GlobalStunHandler.removeStun(victim);
         victim.getPersistentData().putInt("LilySleepTimer", 0);
      }
      // Triggers only when a player with an armed buff is hurt by a living, non-allied source
      // entity. The damage itself is still applied.
      if (victim instanceof Player playerVictim && source instanceof LivingEntity attacker
              && playerVictim.getPersistentData().getInt("LilyCircletBuffTimer") > 0 && !isAlly(attacker, playerVictim)) {
         int effLvl = playerVictim.getPersistentData().getInt("LilySavedLvl");
         // Sleep grows from 400 ticks at level 1 to 1200 at level 30; level 15 gives 400 +
         // round(386.2) = 786 ticks.
         int sleepTicks = 400 + Math.round((effLvl - 1) * 800.0F / 29.0F);

         GlobalStunHandler.applyStun(attacker, sleepTicks, 0);
         // The attacker's own timer drives its particles and lets a later hit wake it, while the
         // stun length is passed separately to GlobalStunHandler.
         attacker.getPersistentData().putInt("LilySleepTimer", sleepTicks);
         // Clearing the buff makes it a one-shot reaction: only the first qualifying hit puts
         // someone to sleep.
         playerVictim.getPersistentData().putInt("LilyCircletBuffTimer", 0);

         if (playerVictim.level() instanceof ServerLevel world) {
            world.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.5F);
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         CompoundTag nbt = player.getPersistentData();
         int cd = nbt.getInt("LilyCirclet_CD");
         // Both timers count down once per server tick and stop at zero.
         if (cd > 0) nbt.putInt("LilyCirclet_CD", cd - 1);

         int buffTimer = nbt.getInt("LilyCircletBuffTimer");
         if (buffTimer > 0) {
            nbt.putInt("LilyCircletBuffTimer", buffTimer - 1);
            // The cast holds because a ServerPlayer's level is a ServerLevel.
            ServerLevel world = (ServerLevel)player.level();
            // About one tick in three shows enchant particles while the buff is armed.
            if (world.random.nextInt(3) == 0) {
               LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.3, 0.5, 0.3, 0.05);
            }
         }

         AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LILY_CIRCLET.get())
                 .ifPresentOrElse(r -> {
                    int lvl = 0;
                    if (r.stack().has(DataComponents.CUSTOM_DATA)) lvl = r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel");
                    // Unlike the skill, the passive keeps level 0, which gives no bonus.
                    int passiveLvl = Math.max(0, Math.min(30, lvl));
                    if (speedAttr != null) {
                       // Each level adds 1% of base speed through ADD_MULTIPLIED_BASE, so level 30
                       // gives +30%.
                       double speedBonus = passiveLvl * 0.01;
                       // The modifier is rebuilt only when it is missing or its amount differs
                       // from the current bonus by more than 0.001, so it is not replaced every
                       // tick. At level 0 it is removed and not added back.
                       if (!speedAttr.hasModifier(LILY_SPEED_ID) || Math.abs(speedAttr.getModifier(LILY_SPEED_ID).amount() - speedBonus) > 0.001) {
                          speedAttr.removeModifier(LILY_SPEED_ID);
                          if (passiveLvl > 0)
                             speedAttr.addTransientModifier(new AttributeModifier(LILY_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                       }
                    }
                 }, () -> {
                    // Without an active circlet the bonus is taken away, so unequipping ends the
                    // passive on the next tick.
                    if (speedAttr != null && speedAttr.hasModifier(LILY_SPEED_ID)) speedAttr.removeModifier(LILY_SPEED_ID);
                 });
      }
   }

   @SubscribeEvent
   public static void onEntityTick(EntityTickEvent.Post event) {
      // Counts down the sleep timer on every server-side living entity, not just players.
      if (event.getEntity() instanceof LivingEntity entity && !entity.level().isClientSide()) {
         int sleepTimer = entity.getPersistentData().getInt("LilySleepTimer");
         if (sleepTimer > 0) {
            entity.getPersistentData().putInt("LilySleepTimer", sleepTimer - 1);
            ServerLevel world = (ServerLevel)entity.level();
            // Shows particles on every fifth tick of the entity's age, just above its bounding
            // box.
            if (entity.tickCount % 5 == 0) {
               LostSagaParticleHelper.force(world, ParticleTypes.ENCHANT, entity.getX(), entity.getY() + entity.getBbHeight() + 0.3, entity.getZ(), 3, 0.2, 0.2, 0.2, 0.02);
            }
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         // Re-applies the remaining NBT cooldown to the item cooldown display after login so the
         // two agree again.
         int cd = player.getPersistentData().getInt("LilyCirclet_CD");
         if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.LILY_CIRCLET.get(), cd);
      }
   }

   @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
   public static class LilyCircletTooltip {
      /**
       * Lowest priority makes this run after other tooltip listeners, so the lines it removes and
       * inserts are final.
       */
      @SubscribeEvent(priority = EventPriority.LOWEST)
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.LILY_CIRCLET.get()) {
            // A stack without custom data gets an empty tag, so GearLevel reads as 0.
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");

            int effectiveLvl = Math.max(1, Math.min(30, lvl));
            // Uses the same two clamps as the server code: skill values use 1 to 30 and the speed
            // line uses 0 to 30, while the title shows the raw level.
            int passiveLvl = Math.max(0, Math.min(30, lvl));

            // Drops any existing slot line so only the one inserted below remains.
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

            float cdr = (event.getEntity() instanceof Player p) ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
            float ccSec = (400.0F + Math.round((effectiveLvl - 1) * 800.0F / 29.0F)) / 20.0F;
            // Mirrors the server formulas in seconds at 20 ticks each, so level 1 shows 20 s of
            // sleep and a 25 s cooldown before reduction. The tooltip rounds seconds after
            // applying the reduction, while the server rounds ticks, so the shown value can differ
            // slightly.
            float rawCdSec = (500.0F - Math.round((effectiveLvl - 1) * 200.0F / 29.0F)) / 20.0F;
            float finalCdSec = rawCdSec * (1.0F - cdr);

            String cdText = String.valueOf(Math.round(finalCdSec));
            String ccText = String.valueOf(Math.round(ccSec));
            // The reduction percentage is truncated, so 0.125 shows as 12%.
            String cdrText = (cdr > 0.0F) ? " §a(-" + (int)(cdr * 100.0F) + "%)" : "";

            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:lily_circlet")).withColor(0xFFFFFF));
            // Replaces the name line with an icon glyph drawn from the item's font, followed by
            // the name and raw level.
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eLily Circlet +" + lvl)));

            // The padding indents the stat lines under the icon. The counter inserts each line
            // directly after the name, ahead of any remaining original lines.
            String pad = "§r         ";
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + passiveLvl));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fCast: Spreads dream dust when hit, putting enemies to sleep"));
            event.getToolTip().add(i++, Component.literal(" §7CC: " + ccText + "s (Canceled by damage)"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
         }
      }
   }
}
