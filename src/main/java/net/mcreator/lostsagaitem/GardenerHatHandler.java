/*
 * Runs the Gardener Hat helmet skill: a cast spends gauge, starts a level-scaled cooldown and
 * picks an ally on the caster's line of sight within 30 blocks, or the caster. Ten ticks later
 * that entity gets glowing, regeneration and resistance. Counters in persistent data carry the
 * state: the caster's cooldown, delay, animation and target entries count down in the player tick,
 * and the buffed entity's glow and spiral timers count down in the entity tick, which also
 * restores its old team. The same handler keeps a passive speed modifier, restores the cooldown on
 * login and rewrites the item tooltip on the client.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsbuffprayProcedure;
import net.mcreator.lostsagaitem.procedures.LsstopProcedure;
import net.minecraft.ChatFormatting;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class GardenerHatHandler {

  /**
   * Builds the team only when the scoreboard lacks it, so every cast reuses one team. Its green
   * colour tints the glow outline of members, and its collision rule turns off pushing for them.
   */
  private static PlayerTeam getOrCreateLimeTeam(Scoreboard scoreboard) {
    PlayerTeam team = scoreboard.getPlayerTeam("GardenerLimeTeam");
    if (team == null) {
      team = scoreboard.addPlayerTeam("GardenerLimeTeam");
      team.setColor(ChatFormatting.GREEN);
      team.setCollisionRule(Team.CollisionRule.NEVER);
    }
    return team;
  }

  /**
   * Allies, in order: the owner, players the owner is allied to, tamables the owner owns, and any
   * villager. Any other entity counts only if its persistent data holds OwnerUUID or
   * SummonMasterUUID equal to the owner's UUID.
   */
  private static boolean isValidTarget(Entity e, Player owner) {
    if (owner == null || e == null) return false;
    if (e == owner) return true;
    if (e instanceof Player p) return owner.isAlliedTo(p);
    if (e instanceof TamableAnimal tamable) return tamable.isOwnedBy(owner);
    if (e instanceof Villager) return true;
    String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase();
    CompoundTag nbt = e.getPersistentData();
    if (entityId.contains("summon")) {
      if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
      if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
    }
    if (nbt.contains("OwnerUUID") && nbt.getUUID("OwnerUUID").equals(owner.getUUID())) return true;
    if (nbt.contains("SummonMasterUUID") && nbt.getUUID("SummonMasterUUID").equals(owner.getUUID())) return true;
    return false;
  }

  /**
   * Returns silently when a cast lock is active, no active hat is found, cooldown or delay is
   * pending, or 3 gauge can't be paid. Gauge is checked last, so a blocked cast costs nothing.
   */
  public static void castSkill(ServerPlayer player) {
    if (GlobalCastHandler.isCasting(player)) return;

    LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GARDENER_HAT.get())
      .ifPresent(result -> {
        CompoundTag pData = player.getPersistentData();
        if (pData.getInt("GardenerHat_CD") > 0 || pData.getInt("Gardener_Delay") > 0) return;

        if (!LostSagaGaugeHandler.tryConsumeGauge(player, 3.0)) return;

        ItemStack stack = result.stack();
        CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
        int lvl = tag.getInt("GearLevel");
        // A missing GearLevel reads as 0 and is treated as level 1.
        int effectiveLvl = Math.max(1, lvl);

        float cdr = GlobalSkillDamageHelper.getHelmetCdr(player);

        // Duration grows and cooldown shrinks linearly with gear level
        int durTicks = 100 + Math.round((effectiveLvl - 1) * 3.4482758f);
        // At level 30: duration is 100 + round(99.99...) = 200 ticks, and cooldown is 600 -
        // round(199.99...) = 400 ticks. With a helmet cdr of 0.25 the final cooldown is 300.
        int rawCd = 600 - Math.round((effectiveLvl - 1) * 6.8965516f);
        int finalCd = Math.round(rawCd * (1.0f - cdr));

        // The persistent counter survives logout and is counted down each tick. The item cooldown
        // shows the timer to the player and is rebuilt from the counter on login.
        pData.putInt("GardenerHat_CD", finalCd);
        player.getCooldowns().addCooldown(LostSagaItemModItems.GARDENER_HAT.get(), finalCd);

        // The 14-tick cast lock lasts as long as the Gardener_AnimStop countdown set below.
        GlobalCastHandler.lockPlayerCast(player, 14);

        ServerLevel world = (ServerLevel) player.level();
        double lockRange = 30.0;
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(lockRange));
        LivingEntity target = null;
        double close = Double.MAX_VALUE;

        // Scans living entities in a cube 30 blocks out. The caster is excluded, and the segment
        // from the eye along the look vector must pass through a target's box grown by 1 block.
        // The closest such entity by squared distance wins.
        for (Entity e : world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(lockRange))) {
          if (e != player && e.isAlive() && isValidTarget(e, player) && e.getBoundingBox().inflate(1.0).clip(start, end).isPresent()) {
            double d = player.distanceToSqr(e);
            if (d < close) { close = d; target = (LivingEntity) e; }
          }
        }

        if (target != null) {
          // Only the UUID is kept, and the tick handler resolves it again when the delay ends. A
          // missing key means the buff goes to the caster.
          pData.putUUID("GardenerTargetUUID", target.getUUID());
          player.displayClientMessage(Component.literal("§a[!] Buff locked to " + target.getName().getString()), true);
        } else {
          pData.remove("GardenerTargetUUID");
          player.displayClientMessage(Component.literal("§a[!] Buffing self"), true);
        }

        LsbuffprayProcedure.execute(player);

        // The buff lands when the delay counter goes from 1 to 0, ten player ticks after the cast.
        pData.putInt("Gardener_Delay", 10);
        pData.putInt("Gardener_AnimStop", 14);
        pData.putInt("Gardener_DUR", durTicks);
      });
  }

  @SubscribeEvent
  public static void onPlayerTick(PlayerTickEvent.Post event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    if (player.level().isClientSide()) return;
    ServerLevel world = (ServerLevel) player.level();
    CompoundTag nbt = player.getPersistentData();

    AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
    var id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("lost_saga_item", "gardener_speed_bonus");

    LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.GARDENER_HAT.get()).ifPresentOrElse(r -> {
      // Each level adds 0.01 as ADD_MULTIPLIED_BASE; level 5 gives +5% of base speed. The
      // transient modifier is replaced only when missing or off by more than 0.001, so it isn't
      // re-added every tick.
      int lvl = r.stack().has(DataComponents.CUSTOM_DATA) ? r.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
      int effectiveLvl = Math.max(1, lvl);
      double bonus = effectiveLvl * 0.01;
      if (speedAttr != null) {
        var mod = speedAttr.getModifier(id);
        if (mod == null || Math.abs(mod.amount() - bonus) > 0.001) {
          speedAttr.removeModifier(id);
          speedAttr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
              id, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
      }
    }, () -> {
      // Removing the hat takes the bonus away on the next tick.
      if (speedAttr != null && speedAttr.hasModifier(id)) speedAttr.removeModifier(id);
    });

    int cd = nbt.getInt("GardenerHat_CD");
    if (cd > 0) nbt.putInt("GardenerHat_CD", cd - 1);

    int animStop = nbt.getInt("Gardener_AnimStop");
    if (animStop > 0) {
      nbt.putInt("Gardener_AnimStop", animStop - 1);
      // Compared with the value before the decrement, so the stop procedure runs once, on the
      // fourteenth tick.
      if (animStop == 1) LsstopProcedure.execute(player);
    }

    int delay = nbt.getInt("Gardener_Delay");
    if (delay > 0) {
      nbt.putInt("Gardener_Delay", delay - 1);
      if (delay == 1) {
        LivingEntity buffTarget = player;
        if (nbt.contains("GardenerTargetUUID")) {
          // The stored target must still exist, be alive and be an ally; otherwise the caster gets
          // the buff. The key is cleared either way.
          Entity eTarget = world.getEntity(nbt.getUUID("GardenerTargetUUID"));
          if (eTarget instanceof LivingEntity validTarget && validTarget.isAlive() && isValidTarget(validTarget, player)) {
            buffTarget = validTarget;
          }
          nbt.remove("GardenerTargetUUID");
        }

        int durTicks = nbt.getInt("Gardener_DUR");
        // Falls back to 100 ticks if no duration was stored.
        if (durTicks <= 0) durTicks = 100;
        applyGardenerBuffs(world, buffTarget, durTicks);
      }
    }
  }

  private static void applyGardenerBuffs(ServerLevel world, LivingEntity target, int durTicks) {
    Scoreboard scoreboard = world.getScoreboard();
    PlayerTeam limeTeam = getOrCreateLimeTeam(scoreboard);

    // The previous team is saved only if the target is not already lime. A recast during the glow
    // then keeps the original team rather than saving lime over it. A target with no team has the
    // key cleared.
    PlayerTeam prevTeam = scoreboard.getPlayersTeam(target.getScoreboardName());
    if (prevTeam != limeTeam) {
      if (prevTeam != null) target.getPersistentData().putString("GardenerPrevTeam", prevTeam.getName());
      else target.getPersistentData().remove("GardenerPrevTeam");
    }
    scoreboard.addPlayerToTeam(target.getScoreboardName(), limeTeam);

    // Amplifier 1 is Regeneration II and 4 is Resistance V, the level at which resistance blocks
    // all damage it covers. Effect particles are hidden.
    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, durTicks, 0, false, false));
    target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, durTicks, 1, false, false));
    target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, durTicks, 4, false, false));

    // The glow timer matches the effect duration and drives the team restore. The spiral runs for
    // 30 ticks.
    target.getPersistentData().putInt("GardenerGlowTimer", durTicks);
    target.getPersistentData().putInt("GardenerSpiralTicks", 30);

    // A null player sends the sounds to every nearby listener.
    world.playSound(null, target.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.5F);
    world.playSound(null, target.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 2.0F);
  }

  @SubscribeEvent
  public static void onEntityTick(EntityTickEvent.Post event) {
    // Runs for every living entity on the server, so entities without these keys read 0 and skip
    // both blocks.
    if (!(event.getEntity() instanceof LivingEntity target)) return;
    if (target.level().isClientSide()) return;

    CompoundTag nbt = target.getPersistentData();

    int glowTimer = nbt.getInt("GardenerGlowTimer");
    if (glowTimer > 0) {
      nbt.putInt("GardenerGlowTimer", glowTimer - 1);
      // Leaves the lime team only if the entity is still in it, then rejoins the saved team if
      // that team still exists.
      if (glowTimer - 1 <= 0) {
        Scoreboard scoreboard = target.level().getScoreboard();
        PlayerTeam limeTeam = scoreboard.getPlayerTeam("GardenerLimeTeam");
        if (limeTeam != null && scoreboard.getPlayersTeam(target.getScoreboardName()) == limeTeam) {
          scoreboard.removePlayerFromTeam(target.getScoreboardName(), limeTeam);
          if (nbt.contains("GardenerPrevTeam")) {
            PlayerTeam prevTeam = scoreboard.getPlayerTeam(nbt.getString("GardenerPrevTeam"));
            if (prevTeam != null) scoreboard.addPlayerToTeam(target.getScoreboardName(), prevTeam);
          }
        }
        nbt.remove("GardenerPrevTeam");
        // Only glowing is removed here; regeneration and resistance run out on their own timers.
        target.removeEffect(MobEffects.GLOWING);
      }
    }

    int spiralTicks = nbt.getInt("GardenerSpiralTicks");
    if (spiralTicks > 0) {
      nbt.putInt("GardenerSpiralTicks", spiralTicks - 1);
      ServerLevel world = (ServerLevel) target.level();
      // The step runs 0 to 29 as spiralTicks falls. Height rises 0.08 per tick to 2.32 blocks, and
      // two points opposite each other (π apart) turn 0.5 rad per tick at radius 1. With
      // spiralTicks at 10, the step is 20, height 1.6 and angle 10 rad.
      double height = (30 - spiralTicks) * 0.08;
      double angle1 = (30 - spiralTicks) * 0.5;
      double angle2 = angle1 + Math.PI;
      double radius = 1.0;
      double x1 = Math.cos(angle1) * radius;
      double z1 = Math.sin(angle1) * radius;
      double x2 = Math.cos(angle2) * radius;
      double z2 = Math.sin(angle2) * radius;
      LostSagaParticleHelper.force(world, ParticleTypes.CHERRY_LEAVES, target.getX() + x1, target.getY() + height, target.getZ() + z1, 1, 0.1, 0.1, 0.1, 0.01);
      LostSagaParticleHelper.force(world, ParticleTypes.CHERRY_LEAVES, target.getX() + x2, target.getY() + height, target.getZ() + z2, 1, 0.1, 0.1, 0.1, 0.01);
    }
  }

  @SubscribeEvent
  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      int cd = player.getPersistentData().getInt("GardenerHat_CD");
      // Restores the item cooldown for the ticks still left on the persistent counter.
      if (cd > 0) player.getCooldowns().addCooldown(LostSagaItemModItems.GARDENER_HAT.get(), cd);
    }
  }

  @EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
  public static class GardenerTooltip {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
      ItemStack stack = event.getItemStack();
      if (stack.getItem() == LostSagaItemModItems.GARDENER_HAT.get()) {
        CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
        int lvl = tag.getInt("GearLevel");
        int effectiveLvl = Math.max(1, lvl);

        event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));

        float cdr = event.getEntity() instanceof Player p ? GlobalSkillDamageHelper.getHelmetCdr(p) : 0.0f;
        // Uses the cast formulas in seconds with the viewer's cdr; level 1 shows 5s duration and
        // 30s cooldown. The cooldown here is not rounded to whole ticks.
        float durSec = (100f + Math.round((effectiveLvl - 1) * 3.4482758f)) / 20f;
        float rawCdSec = (600f - Math.round((effectiveLvl - 1) * 6.8965516f)) / 20f;
        float finalCdSec = rawCdSec * (1.0f - cdr);

        float durRounded = Math.round(durSec * 10f) / 10f;
        // Drops a trailing ".0", so 5.0 prints as "5" while 29.5 stays.
        String durText = String.valueOf(durRounded).endsWith(".0") ? String.valueOf((int)durRounded) : String.valueOf(durRounded);

        float cdRounded = Math.round(finalCdSec * 10f) / 10f;
        String cdText = String.valueOf(cdRounded).endsWith(".0") ? String.valueOf((int)cdRounded) : String.valueOf(cdRounded);

        // A cdr of 0.25 prints as " (-25%)"; zero prints nothing.
        String cdrText = cdr > 0f ? " §a(-" + (int)(cdr * 100) + "%)" : "";

        String pad = "§r         ";
        
        // A private-use glyph drawn from the mod's gardener_hat font, which shows as an icon.
        MutableComponent iconComp = Component.literal("\uE001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:gardener_hat")).withColor(0xFFFFFF));
        // Shows the stored level, so an unleveled hat reads +0 while the stats use level 1.
        event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eGardener Hat +" + lvl)));

        int i = 1;
        event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eHelmet"));
        // Matches the 1% per level speed modifier in the player tick.
        event.getToolTip().add(i++, Component.literal(pad + "§9Speed +" + effectiveLvl));
        event.getToolTip().add(i++, Component.literal(pad));
        
        event.getToolTip().add(i++, Component.literal("§fCast: Grants buff and invincibility to a selected target or self"));
        event.getToolTip().add(i++, Component.literal(" §7DUR: " + durText + "s"));
        event.getToolTip().add(i++, Component.literal(" §7CD: " + cdText + "s" + cdrText));
        event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 3"));
      }
    }
  }
}
