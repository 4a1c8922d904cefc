/*
 * Clears a player's temporary casting, stun, crowd-control and skill-active state on the server
 * when the player dies, logs in or is cloned. Each of the three event handlers passes a server
 * player to clearTransientLocks. That method first calls the cleanup methods of four other handler
 * classes, then removes a fixed list of persistent-data keys.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(
   modid = "lost_saga_item"
)
public class LostSagaPlayerStateCleanupHandler {
   public static void clearTransientLocks(Player player) {
      // The method is public, so callers may pass any Player. Client-side and non-server players
      // are ignored.
      if (player instanceof ServerPlayer sp && !sp.level().isClientSide()) {
         CompoundTag data = sp.getPersistentData();
         // The four handler cleanups run before any keys are removed.
         GlobalCastHandler.unlock(sp);
         GlobalStunHandler.removeStun(sp);
         GlobalCrowdControlHandler.clearAllCrowdControl(sp);
         LostSagaCastLockHandler.unlock(sp);
         // The keys are removed, not set to zero, so later getInt, getDouble or getBoolean reads
         // return their defaults. Removing a key that is not present does nothing.
         data.remove("LostSagaHardCastLockTicks");
         data.remove("LsActiveSlot");
         data.remove("LsCastLockTimer");
         data.remove("LockX");
         data.remove("LockY");
         data.remove("LockZ");
         data.remove("LockYaw");
         data.remove("LockPitch");
         data.remove("LsLockedGearSet");
         data.remove("IsRootedOnly");
         data.remove("ArthurCloak_Timer");
         data.remove("ArthurTargetUUID");
         data.remove("ArthurCloak_LastHotbarSlot");
         data.remove("ArthurCloak_Targeting");
         data.remove("BubbleTargets");
         data.remove("BubbleStanceActive");
         data.remove("DarkSeasActive");
         data.remove("IsMedicCharging");
         data.remove("HadesArmorActive");
         data.remove("MonkHat_Active");
         data.remove("Trans_Active");
         data.remove("LaserActive");
         data.remove("GuardianHelmActive");
         data.remove("WarHornActive");
         data.remove("FlamethrowerActive");
      }
   }

   @SubscribeEvent
   public static void onPlayerDeath(LivingDeathEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         clearTransientLocks(player);
      }
   }

   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         clearTransientLocks(player);
      }
   }

   @SubscribeEvent
   public static void onPlayerClone(PlayerEvent.Clone event) {
      // Clone passes the new player entity, so the cleanup acts on the instance that remains in
      // the world.
      if (event.getEntity() instanceof ServerPlayer player) {
         clearTransientLocks(player);
      }
   }
}
