/*
 * Implements the Timegate Sword's two-step portal ability on the server and its item tooltip on
 * the client. A right-click with the sword casts a ray, spends gauge, and then either spawns a
 * first item-display portal or spawns a second one and links the pair; the pending state for this
 * lives in the player's persistent data. A tick handler that runs for every entity counts down the
 * player's wait for the second portal and draws each portal's particles. It also ages linked
 * portals, moves living entities that touch one to its partner, and counts down their teleport
 * cooldowns. Range, portal lifetime and item cooldown scale with the stack's gear level through
 * formulas that the tooltip also uses for its numbers.
 */
package net.mcreator.lostsagaitem;

import java.util.List;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.procedures.LsrightrotateProcedure;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "lost_saga_item")
public class TimegateSwordHandler {

   /**
    * Each formula clamps levels below 1 up to 1 and has no upper clamp, using integer division
    * over 29 steps so that level 30 reaches the full bonus. Range is in blocks: level 1 gives 15,
    * level 15 gives 15 + 770/29 = 41, and level 30 gives 70.
    */
   private static int getRange(int lvl) { return 15 + (Math.max(1, lvl)-1) * 55 / 29; }
   /**
    * Lifetime in ticks: level 1 gives 30 * 20 = 600 (30s), level 15 gives (30 + 1260/29) * 20 = 73
    * * 20 = 1460 (73s), and level 30 gives 120 * 20 = 2400 (120s).
    */
   private static int getDuration(int lvl) { return (30 + (Math.max(1, lvl)-1) * 90 / 29) * 20; }
   /**
    * Item cooldown in ticks, which falls as the level rises: level 1 gives 600 (30s), level 15
    * gives (30 - 210/29) * 20 = 23 * 20 = 460 (23s), and level 30 gives 300 (15s).
    */
   private static int getCooldown(int lvl) { return (30 - (Math.max(1, lvl)-1) * 15 / 29) * 20; }

   /**
    * Only the tooltip reads the level this way: it is clamped to 0..30, and a stack without custom
    * data counts as 0, which the stat formulas then treat as level 1.
    */
   private static int getGearLevel(ItemStack stack) {
      return stack.has(DataComponents.CUSTOM_DATA) ? Math.max(0, Math.min(30, stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel"))) : 0;
   }

   // Formats with one decimal and drops a trailing ".0"
   private static String clean(float value) {
      return String.format(java.util.Locale.ROOT, "%.1f", value).replace(".0", "");
   }

   /**
    * Builds a display-entity transformation compound with a uniform scale, a vertical offset and
    * identity quaternions (0, 0, 0, 1) for both rotations, so the portal model is enlarged and
    * lifted but never turned.
    */
   private static CompoundTag createTransform(float scale, float translateY) {
      CompoundTag transform = new CompoundTag();
      ListTag scaleList = new ListTag();
      scaleList.add(FloatTag.valueOf(scale));
      scaleList.add(FloatTag.valueOf(scale));
      scaleList.add(FloatTag.valueOf(scale));
      transform.put("scale", scaleList);
      ListTag transList = new ListTag();
      transList.add(FloatTag.valueOf(0.0F));
      transList.add(FloatTag.valueOf(translateY));
      transList.add(FloatTag.valueOf(0.0F));
      transform.put("translation", transList);
      ListTag leftRot = new ListTag();
      leftRot.add(FloatTag.valueOf(0.0F));
      leftRot.add(FloatTag.valueOf(0.0F));
      leftRot.add(FloatTag.valueOf(0.0F));
      leftRot.add(FloatTag.valueOf(1.0F));
      transform.put("left_rotation", leftRot);
      ListTag rightRot = new ListTag();
      rightRot.add(FloatTag.valueOf(0.0F));
      rightRot.add(FloatTag.valueOf(0.0F));
      rightRot.add(FloatTag.valueOf(0.0F));
      rightRot.add(FloatTag.valueOf(1.0F));
      transform.put("right_rotation", rightRot);
      return transform;
   }

   @SubscribeEvent
   public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
      // All of the logic runs on the server; the client-side event is left alone.
      if (!event.getLevel().isClientSide() && event.getEntity() instanceof ServerPlayer player) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.TIMEGATE_SWORD.get()) {
            // While the item is on cooldown the click is cancelled before any raycast or gauge
            // check, so nothing is spent.
            if (player.getCooldowns().isOnCooldown(stack.getItem())) {
               event.setCanceled(true);
               return;
            }

            CompoundTag pData = player.getPersistentData();
            // This path reads GearLevel without clamping and falls back to 1 only when there is no
            // custom data at all; a missing key reads as 0, which the formulas also treat as level
            // 1.
            int lvl = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 1;
            int range = getRange(lvl);
            Vec3 start = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            Vec3 end = start.add(look.scale(range));
            // The ray stops at block collision shapes and passes through fluids.
            HitResult hit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            Vec3 portalPos;
            if (hit.getType() == HitResult.Type.MISS) {
               portalPos = end;
            } else {
               // A hit puts the portal half a block above the impact point; a miss puts it at the
               // full range along the look direction, possibly in mid-air.
               portalPos = hit.getLocation().add(0.0D, 0.5D, 0.0D);
            }

            ServerLevel world = (ServerLevel)player.level();
            // Gauge is taken before either branch runs, so it is spent on every use that gets this
            // far, including a second use whose portal is removed again.
            if (!LostSagaGaugeHandler.tryConsumeGauge(player, 2.0D)) {
               event.setCanceled(true);
               return;
            }

            LsrightrotateProcedure.execute(player);
            // First use places portal 1, second use places portal 2 and links both
            if (!pData.getBoolean("Tg_WaitingForSecond")) {
               Display.ItemDisplay p1 = spawnPortalEntity(world, portalPos, player);
               if (p1 != null) {
                  pData.putBoolean("Tg_WaitingForSecond", true);
                  pData.putUUID("Tg_P1_UUID", p1.getUUID());
                  // The player has 600 ticks (30s) to place portal 2; onEntityTick counts this
                  // down and removes portal 1 when it runs out.
                  pData.putInt("Tg_WaitTimer", 600);
                  world.playSound((Player)null, portalPos.x, portalPos.y, portalPos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.5F);
                  player.displayClientMessage(Component.literal("§bPortal 1 Placed. §fTarget Portal 2!"), true);
               }
            } else {
               Display.ItemDisplay p2 = spawnPortalEntity(world, portalPos, player);
               if (p2 != null) {
                  UUID p1Id = pData.getUUID("Tg_P1_UUID");
                  Entity p1 = world.getEntity(p1Id);
                  // Linking only happens if portal 1 can still be found in this level. Otherwise
                  // portal 2 is removed again, the flag stays set and no cooldown is applied.
                  if (p1 instanceof Display.ItemDisplay portal1) {
                     portal1.getPersistentData().putUUID("Tg_LinkedPortal", p2.getUUID());
                     p2.getPersistentData().putUUID("Tg_LinkedPortal", portal1.getUUID());
                     // Both portals get the same lifetime, and each counts it down separately in
                     // onEntityTick.
                     int dur = getDuration(lvl);
                     portal1.getPersistentData().putInt("Tg_Life", dur);
                     p2.getPersistentData().putInt("Tg_Life", dur);
                     pData.putBoolean("Tg_WaitingForSecond", false);
                     player.getCooldowns().addCooldown(stack.getItem(), getCooldown(lvl));
                     world.playSound((Player)null, portalPos.x, portalPos.y, portalPos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.2F);
                     player.displayClientMessage(Component.literal("§bTimegate Link Established!"), true);
                  } else {
                     p2.discard();
                  }
               }
            }

            // The event is cancelled with SUCCESS even when spawning returned null, so the sword's
            // own use behaviour never runs.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
         }
      }
   }

   /**
    * Display properties are applied by writing the entity to NBT, editing the billboard, item and
    * transformation keys, and loading the result back, rather than through setters. Returns null
    * only when the entity type cannot be created.
    */
   private static Display.ItemDisplay spawnPortalEntity(ServerLevel world, Vec3 pos, Player owner) {
      Display.ItemDisplay portal = EntityType.ITEM_DISPLAY.create(world);
      if (portal != null) {
         portal.setPos(pos.x, pos.y, pos.z);
         CompoundTag tag = new CompoundTag();
         portal.saveWithoutId(tag);
         tag.putString("billboard", "center");
         CompoundTag itemTag = new CompoundTag();
         itemTag.putString("id", "lost_saga_item:timegate_portal");
         itemTag.putInt("count", 1);
         tag.put("item", itemTag);
         tag.put("transformation", createTransform(3.5F, 1.0F));
         portal.load(tag);
         // The tick handler finds portals only by this tag, so a display entity without it never
         // acts as a timegate.
         portal.addTag("TimegatePortalEntity");
         portal.getPersistentData().putUUID("OwnerUUID", owner.getUUID());
         world.addFreshEntity(portal);
         return portal;
      } else {
         return null;
      }
   }

   @SubscribeEvent
   public static void onEntityTick(EntityTickEvent.Post event) {
      Entity e = event.getEntity();
      if (!e.level().isClientSide()) {
         ServerLevel world = (ServerLevel)e.level();
         // The wait timer goes down by one per player tick. A missing timer reads as 0, so the
         // wait is cancelled on the first tick.
         if (e instanceof Player player && player.getPersistentData().getBoolean("Tg_WaitingForSecond")) {
            CompoundTag pData = player.getPersistentData();
            int wait = pData.getInt("Tg_WaitTimer") - 1;
            if (wait <= 0) {
               // Portal 1 is looked up only in the player's current level; if it is not found
               // there, the flag is still cleared.
               Entity p1 = world.getEntity(pData.getUUID("Tg_P1_UUID"));
               if (p1 != null) {
                  p1.discard();
               }

               pData.putBoolean("Tg_WaitingForSecond", false);
               player.displayClientMessage(Component.literal("§cTimegate Setup Canceled (Timeout)"), true);
            } else {
               pData.putInt("Tg_WaitTimer", wait);
            }
         }

         if (e instanceof Display.ItemDisplay portal && portal.getTags().contains("TimegatePortalEntity")) {
            CompoundTag data = portal.getPersistentData();
            double time = portal.tickCount;

            // Three particle points per tick trace a spiral. The radius runs from 2.0 down to 0.1
            // over 20 ticks and then resets; for example, at tick 0 the first point has r = 2.0
            // and at tick 19 it has r = 2 - 19/10 = 0.1. The second and third points are offset by
            // 6 ticks in radius and 15 ticks in angle.
            for(int i = 0; i < 3; ++i) {
               double r = 2.0D - (time + i * 6) % 20.0D / 10.0D;
               double theta = (time + i * 15) * 0.4D;
               double px = portal.getX() + Math.cos(theta) * r;
               double py = portal.getY() + 1.0D + Math.sin(theta * 1.2D) * r;
               double pz = portal.getZ() + Math.sin(theta) * r;
               LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 0.4F, 1.0F), 1.2F), px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
               LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 0.8F, 1.0F), 1.0F), px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            // Portals without a link (portal 1 still waiting) only draw particles; they neither
            // age nor teleport.
            if (data.contains("Tg_LinkedPortal")) {
               int life = data.getInt("Tg_Life") - 1;
               if (life <= 0) {
                  portal.discard();
                  return;
               }

               data.putInt("Tg_Life", life);
               Entity linked = world.getEntity(data.getUUID("Tg_LinkedPortal"));
               // If the partner cannot be found in this level, because it expired, was removed or
               // is not loaded, this portal removes itself. One expiry therefore brings down the
               // pair within a tick.
               if (linked != null) {
                  // The box is grown by half a block on every side and shifted up half a block, so
                  // it reaches from about the portal's base to one block above it.
                  AABB hitBox = portal.getBoundingBox().inflate(0.5D, 0.5D, 0.5D).move(0.0D, 0.5D, 0.0D);
                  List<LivingEntity> entities = world.getEntitiesOfClass(LivingEntity.class, hitBox);

                  for(LivingEntity victim : entities) {
                     CompoundTag vData = victim.getPersistentData();
                     int portalCd = vData.getInt("Tg_Tp_CD");
                     if (victim instanceof ServerPlayer) {
                        // Players are blocked while either counter is positive; other living
                        // entities check only Tg_Tp_CD.
                        portalCd = Math.max(portalCd, vData.getInt("Tg_PlayerPortalImmune"));
                     }

                     if (portalCd <= 0) {
                        if (victim instanceof ServerPlayer) {
                           vData.putInt("Tg_PlayerPortalImmune", 60);
                        }

                        // The destination is half a block above the partner portal, inside its hit
                        // box. The 60-tick counter stops the partner from sending the entity
                        // straight back on its next tick.
                        vData.putInt("Tg_Tp_CD", 60);
                        victim.teleportTo(linked.getX(), linked.getY() + 0.5D, linked.getZ());
                        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 1.0F, 1.0F), 2.5F), portal.getX(), portal.getY() + 1.0D, portal.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.1D);
                        LostSagaParticleHelper.force(world, new DustParticleOptions(new Vector3f(0.0F, 1.0F, 1.0F), 2.5F), linked.getX(), linked.getY() + 1.0D, linked.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.1D);
                        world.playSound((Player)null, portal.getX(), portal.getY(), portal.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                        world.playSound((Player)null, linked.getX(), linked.getY(), linked.getZ(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                     }
                  }
               } else {
                  portal.discard();
               }
            }
         }

         // These countdowns run for every living entity on every server tick, including entities
         // that are nowhere near a portal.
         if (e instanceof LivingEntity le) {
            CompoundTag leData = le.getPersistentData();
            int tpCd = leData.getInt("Tg_Tp_CD");
            if (tpCd > 0) {
               leData.putInt("Tg_Tp_CD", tpCd - 1);
            }

            if (le instanceof ServerPlayer) {
               int playerImmune = leData.getInt("Tg_PlayerPortalImmune");
               if (playerImmune > 0) {
                  leData.putInt("Tg_PlayerPortalImmune", playerImmune - 1);
               }
            }
         }

      }
   }

   @EventBusSubscriber(
      modid = "lost_saga_item",
      value = {Dist.CLIENT}
   )
   public static class TimegateTooltip {
      // The tooltip runs at lowest priority, so lines added by other listeners are already present
      // when it filters and rewrites them.
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.TIMEGATE_SWORD.get()) {
            // Any line containing "Tool" or "Tier:" is dropped, so the inserted lines below must
            // avoid those words or they would be lost on a later pass.
            event.getToolTip().removeIf((c) -> {
               String s = c.getString();
               return s.contains("Tool") || s.contains("Tier:");
            });
            int lvl = TimegateSwordHandler.getGearLevel(stack);
            float durSec = TimegateSwordHandler.getDuration(lvl) / 20.0F;
            float cdSec = TimegateSwordHandler.getCooldown(lvl) / 20.0F;
            int range = TimegateSwordHandler.getRange(lvl);
            event.getToolTip().set(0, Component.literal("§eTimegate Sword +" + lvl));
            // The stat lines are inserted from index 1 in order, directly under the name and above
            // any lines that remain from other sources.
            int i = 1;
            event.getToolTip().add(i++, Component.literal("§f§lR-Click"));
            event.getToolTip().add(i++, Component.literal("§7§lCreate Warp Portal"));
            event.getToolTip().add(i++, Component.literal(" §7RANGE: " + range));
            event.getToolTip().add(i++, Component.literal(" §7DUR: " + TimegateSwordHandler.clean(durSec) + "s"));
            event.getToolTip().add(i++, Component.literal(" §7CD: " + TimegateSwordHandler.clean(cdSec) + "s"));
            event.getToolTip().add(i++, Component.literal("§e§lGauge Cost: 2"));
         }
      }
   }
}
