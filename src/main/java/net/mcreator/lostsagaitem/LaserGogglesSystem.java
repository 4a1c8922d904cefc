/*
 * Runs the laser goggles' beam skill on the server and shows its stats in the goggles' tooltip.
 * executeServerSkill checks the cast lock, cooldown and gauge, stashes the held items and writes
 * the stance into the player's persistent data. onPlayerTick reads those tag keys every tick to
 * freeze the aim, count the timer down and damage entities along the beam. cancelLaserStance
 * reverses all of it and starts the real cooldown. The remaining handlers block attacks and
 * interactions while LaserActive is set, end the stance on death or logout, and restore the
 * cooldown display on login; the tooltip repeats the server's damage, cooldown and range formulas.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LslaserProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class LaserGogglesSystem {
   /**
    * Stance length in ticks; used for the cast lock, the starting LaserTimer and IsCastingRedLaser
    * values, and the placeholder item cooldown shown while firing.
    */
   private static final int LASER_DURATION = 60;
   /**
    * LslaserProcedure is re-run whenever the refresh counter reaches zero; with 40, the counter
    * set at cast hits zero after 40 ticks and the procedure fires again on the following tick.
    */
   private static final int LASER_ANIM_REFRESH_TICKS = 40;
   private static final String LASER_ANIM_REFRESH_KEY = "LaserAnimHoldRefresh";

   /**
    * The registry is looked up on every call; if the effect id is not registered the Optional is
    * empty, and callers simply skip adding or removing the effect.
    */
   private static Optional<Holder.Reference<MobEffect>> getNewLaserEffectHolder() {
      return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_laser"));
   }
   /**
    * Range at evolution 0, and the fallback when the stored LaserDistance key is missing during a
    * tick.
    */
   private static final double DEFAULT_LASER_DISTANCE = 20.0D;

   /**
    * Checks run in order and the first match wins, so a player is judged only by team alliance and
    * never reaches the summon or UUID checks. A null owner treats everything as hostile.
    */
   private static boolean isAlly(Entity e, Player owner) {
      if (owner == null) return false;
      if (e == owner) return true;
      if (e instanceof Player) return owner.isAlliedTo(e);
      if (e instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) return true;
      if (e instanceof ArmorStand) return true;

      // Any entity type whose registry path contains "summon" counts as an ally unless the path
      // also contains "boss".
      String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
      if (entityId.contains("summon") && !entityId.contains("boss")) return true;

      CompoundTag nbt = e.getPersistentData();
      if (nbt.getBoolean("IsWitchSummon") || nbt.getBoolean("IsBugsSummon") || nbt.getBoolean("IsLichSummon")) return true;
      // contains() is checked first so getUUID is only read when the key exists.
      if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
      if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;

      return false;
   }

   // Evolution range values
   private static double getLaserDistanceForEvolution(int evo) {
      // Maps evolution to range: 0 gives 20, 1 gives 30, 2 gives 40, and 3 or more gives 50
      // blocks.
      if (evo >= 3) return 50.0D;
      if (evo == 2) return 40.0D;
      if (evo == 1) return 30.0D;
      return DEFAULT_LASER_DISTANCE;
   }

   private static int clampEvolution(int evo) {
      // Keeps stored evolution in 0..3, so 7 becomes 3 and -1 becomes 0; the tooltip's Roman
      // numeral choice depends on this range.
      return net.minecraft.util.Mth.clamp(evo, 0, 3);
   }

   /**
    * Entry point for the skill; it only acts on a living server player who is not already casting
    * or firing.
    */
   public static void executeServerSkill(Player playerIn) {
      if (!(playerIn instanceof ServerPlayer player)) return;
      if (!player.isAlive()) return;
      if (player.level().isClientSide()) return;

      CompoundTag pData = player.getPersistentData();
      if (GlobalCastHandler.isCasting(player)) return;
      if (pData.getBoolean("LaserActive")) return;

      LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LASER_GOGGLES.get()).ifPresent((result) -> {
         // Gauge is consumed only when the cooldown has expired, and a failed consume returns
         // before any state changes, so nothing is spent or locked on failure.
         if (pData.getInt("LaserCooldown") <= 0) {
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0D)) return;

            CompoundTag customData = result.stack().has(DataComponents.CUSTOM_DATA)
               ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag()
               : new CompoundTag();
            int lvl = customData.getInt("GearLevel");
            int evo = clampEvolution(customData.getInt("EvolutionLevel"));
            // Gear level 0 is treated as level 1 in every formula.
            int effectiveLvl = Math.max(1, lvl);

            double laserDistance = getLaserDistanceForEvolution(evo);
            float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);
            float bonusDmg = GlobalSkillDamageHelper.getDamageBonus(player);
            // Cooldown scales linearly from 400 ticks at level 1 to 255 at level 30, e.g. level 15
            // gives 400 - round(14 * 145 / 29) = 400 - 70 = 330 ticks.
            int rawCd = 400 - Math.round((effectiveLvl - 1) * 145.0F / 29.0F);
            // Helmet cooldown reduction is a fraction: 255 ticks with cdr 0.2 gives round(255 *
            // 0.8) = 204 ticks.
            int cdTicks = Math.round(rawCd * (1.0F - cdr));
            // Damage per hit runs from 3 at level 1 to 10 at level 30 (3 + 29 * 7 / 29); a bonus
            // of 0.5 turns 10 into 15.
            float baseDmg = 3.0F + (effectiveLvl - 1) * 7.0F / 29.0F;
            float finalDmg = baseDmg * (1.0F + bonusDmg);

            int currentSlot = player.getInventory().selected;

            // Both hands are serialized into the persistent tag before being cleared, so
            // cancelLaserStance can rebuild them after the stance ends.
            pData.put("LaserSavedItem", player.getInventory().getItem(currentSlot).saveOptional(player.registryAccess()));
            pData.put("LaserSavedOffhand", player.getOffhandItem().saveOptional(player.registryAccess()));
            pData.putInt("LaserLockedSlot", currentSlot);

            // Emptying both hands means nothing can be used during the stance.
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            player.getInventory().setItem(currentSlot, ItemStack.EMPTY);

            // Aim is captured once here and reapplied every tick, so the beam direction cannot
            // change while firing.
            pData.putFloat("LaserYaw", player.getYRot());
            pData.putFloat("LaserPitch", player.getXRot());

            GlobalCastHandler.lockPlayerCast(player, LASER_DURATION);
            LslaserProcedure.execute(player);

            // Timer, cast marker and refresh counter are set before LaserActive is read by the
            // next tick, so the first tick already has valid values.
            pData.putInt(LASER_ANIM_REFRESH_KEY, LASER_ANIM_REFRESH_TICKS);
            pData.putBoolean("LaserActive", true);
            pData.putInt("LaserTimer", LASER_DURATION);
            pData.putInt("IsCastingRedLaser", LASER_DURATION);

            pData.putDouble("LaserDistance", laserDistance);
            pData.putInt("LaserEvolutionLevel", evo);

            // Cooldown and damage are computed now and stored, so later changes to gear or bonuses
            // do not alter this cast.
            pData.putInt("LaserSavedCD", cdTicks);
            pData.putFloat("LaserSavedDmg", finalDmg);

            getNewLaserEffectHolder().ifPresent((holder) ->
               player.addEffect(new MobEffectInstance(holder, 62, evo, false, false, false))
            );
            // This short item cooldown is only a placeholder while firing; cancelLaserStance
            // replaces it with the saved real cooldown.
            player.getCooldowns().addCooldown(LostSagaItemModItems.LASER_GOGGLES.get(), LASER_DURATION);

            player.level().playSound((Player)null, player.getX(), player.getY(), player.getZ(),
               SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 3.0F, 1.0F);
         }
      });
   }

   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (!(event.getEntity() instanceof ServerPlayer player)) return;
      CompoundTag pData = player.getPersistentData();

      AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
      ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "laser_speed_bonus");

      LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.LASER_GOGGLES.get()).ifPresentOrElse(r -> {
         int lvl = r.stack().has(DataComponents.CUSTOM_DATA)
            ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
         int effectiveLvl = Math.max(1, lvl);
         // Passive speed is one percent of base speed per effective level, e.g. level 10 adds 0.10
         // with ADD_MULTIPLIED_BASE, i.e. +10%.
         double bonus = effectiveLvl * 0.01D;

         // The modifier is replaced only when missing or off by more than 0.001, avoiding a
         // remove-and-add every tick.
         if (speed != null && (!speed.hasModifier(modId) || Math.abs(speed.getModifier(modId).amount() - bonus) > 0.001D)) {
            speed.removeModifier(modId);
            speed.addTransientModifier(new AttributeModifier(modId, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
         }
      }, () -> {
         // Without active goggles the bonus is removed, so unequipping drops the speed gain on the
         // next tick.
         if (speed != null && speed.hasModifier(modId)) {
            speed.removeModifier(modId);
         }
      });

      int cd = pData.getInt("LaserCooldown");
      if (cd > 0) pData.putInt("LaserCooldown", cd - 1);

      if (!pData.getBoolean("LaserActive")) {
         // Clears the leftover cast marker and refresh counter for players who are not firing.
         if (pData.getInt("IsCastingRedLaser") > 0) pData.putInt("IsCastingRedLaser", 0);
         if (pData.contains(LASER_ANIM_REFRESH_KEY)) pData.remove(LASER_ANIM_REFRESH_KEY);
         return;
      }

      // Switching hotbar slot ends the stance early.
      if (player.getInventory().selected != pData.getInt("LaserLockedSlot")) {
         cancelLaserStance(player);
         return;
      }

      int timer = pData.getInt("LaserTimer");
      // A timer at 0 ends the stance; starting at 60, this is the 61st tick after the cast.
      if (timer <= 0) {
         cancelLaserStance(player);
         return;
      }

      pData.putInt("LaserTimer", timer - 1);
      // IsCastingRedLaser holds the timer value before the decrement, so it stays positive for the
      // whole stance.
      pData.putInt("IsCastingRedLaser", timer);

      int animRefresh = pData.getInt(LASER_ANIM_REFRESH_KEY);
      if (animRefresh > 0) {
         pData.putInt(LASER_ANIM_REFRESH_KEY, animRefresh - 1);
      } else {
         LslaserProcedure.execute(player);
         pData.putInt(LASER_ANIM_REFRESH_KEY, LASER_ANIM_REFRESH_TICKS);
      }

      float lockedYaw = pData.getFloat("LaserYaw");
      float lockedPitch = pData.getFloat("LaserPitch");

      // Motion is zeroed and rotation reset each tick to pin the player in place; hurtMarked makes
      // the server send the changed velocity to the client.
      player.setDeltaMovement(0.0D, 0.0D, 0.0D);
      player.setYRot(lockedYaw);
      player.setXRot(lockedPitch);
      player.yHeadRot = lockedYaw;
      player.yBodyRot = lockedYaw;
      player.hurtMarked = true;

      Vec3 startPos = player.getEyePosition();
      // This is the standard view-vector formula: yaw 0 and pitch 0
      // give roughly (0, 0, 1), facing +Z.
      float f = Mth.DEG_TO_RAD;
      Vec3 lookVec = new Vec3(
         (float)Math.sin((-lockedYaw * f) - (float)Math.PI) * -(float)Math.cos(-lockedPitch * f),
         (float)Math.sin(-lockedPitch * f),
         (float)Math.cos((-lockedYaw * f) - (float)Math.PI) * -(float)Math.cos(-lockedPitch * f)
      ).normalize();

      ServerLevel world = player.serverLevel();
      // Distance comes from the cast's evolution; the key is removed on cancel, hence the
      // fallback.
      double laserDistance = pData.contains("LaserDistance") ? pData.getDouble("LaserDistance") : DEFAULT_LASER_DISTANCE;
      Vec3 endPos = startPos.add(lookVec.scale(laserDistance));

      // Damage and sound happen only when the timer is a multiple of 10, i.e. at 60, 50, 40, 30,
      // 20 and 10, giving six pulses per stance.
      if (timer % 10 == 0) {
         world.playSound((Player)null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 3.0F, 1.5F);

         // The inflated box is only a coarse query around the whole beam; the exact test is the
         // distance-to-segment check below.
         AABB laserBox = new AABB(startPos, endPos).inflate(1.5D);
         List<LivingEntity> targets = world.getEntitiesOfClass(LivingEntity.class, laserBox,
            e -> e.isAlive() && !isAlly(e, player));

         float dmg = pData.getFloat("LaserSavedDmg");

         for (LivingEntity target : targets) {
            Vec3 tPos = target.getBoundingBox().getCenter();
            Vec3 line = endPos.subtract(startPos);
            // t is the target centre's projection onto the beam, clamped to 0..1 so points past
            // either end measure to the nearest endpoint. The beam is never zero-length because
            // the range is at least 20.
            double t = Math.max(0.0D, Math.min(1.0D, tPos.subtract(startPos).dot(line) / line.lengthSqr()));
            // Hits within 1.2 blocks of the beam, e.g. a centre 1 block beside it is hit and one 2
            // blocks beside it is not.
            if (tPos.distanceTo(startPos.add(line.scale(t))) <= 1.2D) {
               target.hurt(world.damageSources().playerAttack(player), dmg);
               target.igniteForSeconds(5.0F);
               target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, true));
            }
         }
      }
   }

   @SubscribeEvent
   public static void onAttack(AttackEntityEvent event) {
      // Each interaction handler cancels the action while the stance flag is set, so the locked
      // player cannot attack or use blocks, items or entities.
      if (event.getEntity().getPersistentData().getBoolean("LaserActive")) event.setCanceled(true);
   }

   @SubscribeEvent
   public static void onInteractBlock(PlayerInteractEvent.RightClickBlock event) {
      if (event.getEntity().getPersistentData().getBoolean("LaserActive")) event.setCanceled(true);
   }

   @SubscribeEvent
   public static void onInteractItem(PlayerInteractEvent.RightClickItem event) {
      if (event.getEntity().getPersistentData().getBoolean("LaserActive")) event.setCanceled(true);
   }

   @SubscribeEvent
   public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
      if (event.getEntity().getPersistentData().getBoolean("LaserActive")) event.setCanceled(true);
   }

   /**
    * Idempotent: the early return lets death, logout and the tick handler all call this without
    * restoring items twice.
    */
   private static void cancelLaserStance(ServerPlayer player) {
      CompoundTag pData = player.getPersistentData();
      if (!pData.getBoolean("LaserActive")) return;
      pData.putBoolean("LaserActive", false);
      pData.putInt("IsCastingRedLaser", 0);
      pData.remove("LaserDistance");
      pData.remove("LaserEvolutionLevel");
      pData.remove(LASER_ANIM_REFRESH_KEY);
      pData.putInt("LsCastLockTimer", 0);

      getNewLaserEffectHolder().ifPresent(player::removeEffect);
      LsstopProcedure.execute(player);

      int lockedSlot = pData.getInt("LaserLockedSlot");
      if (pData.contains("LaserSavedItem")) {
         // Whatever ended up in the locked slot during the stance is taken out before the saved
         // stack is put back, then returned to the inventory so it is not lost.
         ItemStack placedMain = player.getInventory().getItem(lockedSlot);
         player.getInventory().setItem(lockedSlot, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("LaserSavedItem")));
         if (!placedMain.isEmpty()) player.getInventory().placeItemBackInInventory(placedMain);
      }
      if (pData.contains("LaserSavedOffhand")) {
         // The same swap is done for the offhand.
         ItemStack placedOffhand = player.getOffhandItem();
         player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.parseOptional(player.registryAccess(), pData.getCompound("LaserSavedOffhand")));
         if (!placedOffhand.isEmpty()) player.getInventory().placeItemBackInInventory(placedOffhand);
      }

      // The placeholder cooldown is dropped and replaced by the saved cooldown; the persistent
      // counter and the visible item cooldown start from the same value.
      player.getCooldowns().removeCooldown(LostSagaItemModItems.LASER_GOGGLES.get());
      int realCd = pData.getInt("LaserSavedCD");
      pData.putInt("LaserCooldown", realCd);
      player.getCooldowns().addCooldown(LostSagaItemModItems.LASER_GOGGLES.get(), realCd);

      player.level().playSound((Player)null, player.getX(), player.getY(), player.getZ(),
         SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 2.0F, 2.0F);
   }

   @SubscribeEvent
   public static void onDeath(LivingDeathEvent event) {
      // Dying or logging out mid-stance goes through the same cancel path, so items are restored
      // and the cooldown starts.
      if (event.getEntity() instanceof ServerPlayer p) cancelLaserStance(p);
   }

   @SubscribeEvent
   public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (event.getEntity() instanceof ServerPlayer p) cancelLaserStance(p);
   }

   @SubscribeEvent
   public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer p) {
         // Reapplies the visible item cooldown from the persistent counter that onPlayerTick
         // counts down, so the display matches the stored remaining ticks.
         int cd = p.getPersistentData().getInt("LaserCooldown");
         if (cd > 0) p.getCooldowns().addCooldown(LostSagaItemModItems.LASER_GOGGLES.get(), cd);
      }
   }

   @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
   public static class LaserTooltip {
      /**
       * Lowest priority runs this after other tooltip listeners, so its line replacement and
       * insertions see their output.
       */
      @SubscribeEvent(priority = EventPriority.LOWEST)
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() != LostSagaItemModItems.LASER_GOGGLES.get()) return;

         CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA)
            ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
         int lvl = tag.getInt("GearLevel");
         int evo = clampEvolution(tag.getInt("EvolutionLevel"));
         int effectiveLvl = Math.max(1, lvl);

         // Removes any existing "Slot:" line so the custom slot line added below is the only one.
         event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

         // The tooltip entity can be null; the instanceof check then leaves cdr and bonus at 0.
         float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0F;
         float bonusDmg = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getDamageBonus(p) : 0.0F;

         // Same cooldown formula as the server, converted to seconds: level 1 with no cdr gives
         // 400 / 20 = 20 seconds.
         float rawCdSec = (400.0f - Math.round((effectiveLvl - 1) * 145.0f / 29.0f)) / 20.0f;
         float finalCdSec = rawCdSec * (1.0f - cdr);
         float rawDmg = 3.0f + (effectiveLvl - 1) * 7.0f / 29.0f;
         float finalDmg = rawDmg * (1.0f + bonusDmg);
         int range = (int)LaserGogglesSystem.getLaserDistanceForEvolution(evo);

         // One decimal place, with ".0" stripped, so 20.0 shows as "20" and 16.5 stays "16.5".
         String cdText = String.format(Locale.ROOT, "%.1f", finalCdSec).replace(".0", "");
         String dmgText = String.format(Locale.ROOT, "%.1f", finalDmg).replace(".0", "");
         // Percentages are truncated, so a cdr of 0.125 shows as 12%.
         String cdrText = cdr > 0 ? " §a(-" + (int)(cdr * 100) + "%)" : "";
         String bonusText = bonusDmg > 0 ? " §a(+" + (int)(bonusDmg * 100) + "%)" : "";
         String pad = "§r         ";

         MutableComponent iconComp = Component.literal("\ue001").withStyle(s ->
            s.withFont(ResourceLocation.parse("lost_saga_item:laser_goggles")).withColor(0xFFFFFF)
         );

         if (evo > 0) {
            event.getToolTip().set(0, Component.literal("").append(iconComp)
               .append(Component.literal(" §dLaser Goggles +" + lvl + " Evolution " + (evo == 1 ? "I" : evo == 2 ? "II" : "III"))));
         } else {
            event.getToolTip().set(0, Component.literal("").append(iconComp)
               .append(Component.literal(" §eLaser Goggles +" + lvl)));
         }

         // Lines are inserted from index 1 upward, directly after the title and ahead of any other
         // tooltip lines.
         int i = 1;
         event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
         // Displays the effective level, matching the one-percent-per-level speed modifier applied
         // on the server.
         event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
         event.getToolTip().add(i++, Component.literal(pad));
         event.getToolTip().add(i++, Component.literal("§fCast: Shoot laser beam"));
         event.getToolTip().add(i++, Component.literal(" §7DMG: " + dmgText + bonusText));
         event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
         event.getToolTip().add(i++, Component.literal(" §7Range: " + range + " Blocks"));
         event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
         event.getToolTip().add(i++, Component.literal(""));

         // Shift shows the per-evolution ranges, which match getLaserDistanceForEvolution;
         // otherwise a hint line is shown.
         if (Screen.hasShiftDown()) {
            event.getToolTip().add(i++, Component.literal("§8[Evolution Stats]"));
            event.getToolTip().add(i++, Component.literal("§7Evo I : Laser Range 30 Blocks"));
            event.getToolTip().add(i++, Component.literal("§7Evo II : Laser Range 40 Blocks"));
            event.getToolTip().add(i++, Component.literal("§7Evo III : Laser Range 50 Blocks"));
         } else {
            event.getToolTip().add(i++, Component.literal("§8[Hold Shift for Evolution Stats]"));
         }
      }
   }
}
