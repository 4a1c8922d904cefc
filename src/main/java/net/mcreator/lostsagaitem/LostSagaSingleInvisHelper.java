/*
 * Lets at most one invisibility effect own a player at a time, storing that owner's name under
 * OWNER_KEY in persistent data. begin cancels the state of every other effect, then claims
 * ownership and turns invisibility on. keepAlive turns invisibility back on only for the current
 * owner. end clears it only if the caller is still the owner, so an effect that has lost ownership
 * cannot turn off another effect's invisibility. forceClearAll cancels every effect regardless of
 * owner.
 */
package net.mcreator.lostsagaitem;

import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class LostSagaSingleInvisHelper {
   public static final String OWNER_KEY = "LostSagaInvisOwner";
   public static final String ASSASSIN_ARMOR = "AssassinArmor";
   public static final String WIZARD_ROBE = "WizardRobe";
   public static final String HADES_CROWN = "HadesCrown";
   public static final String PHOENIX_ARMOR = "PhoenixArmor";
   public static final String LICH_ARMOR = "LichArmor";
   private static final ResourceLocation HADES_SNEAK_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "hades_sneak_boost");

   private LostSagaSingleInvisHelper() {
   }

   public static boolean isOwner(Player player, String owner) {
      // A null player or null owner gives false.
      return player != null && owner != null ? owner.equals(player.getPersistentData().getString(OWNER_KEY)) : false;
   }

   public static void begin(Player player, String owner) {
      // An empty owner is refused. Because forceClearAll passes "" as newOwner, no named owner
      // matches it there, and every branch of the cleanup runs.
      if (player != null && owner != null && !owner.isEmpty()) {
         // Other effects are cleared before ownership is written, so the previous owner's leftover
         // state is reset first.
         clearOtherInvisStates(player, owner);
         player.getPersistentData().putString(OWNER_KEY, owner);
         player.setInvisible(true);
      }
   }

   public static void keepAlive(Player player, String owner) {
      if (isOwner(player, owner)) {
         player.setInvisible(true);
      }
   }

   public static void end(Player player, String owner) {
      if (player != null && owner != null) {
         CompoundTag data = player.getPersistentData();
         // A non-owner's call changes nothing, neither the key nor the visibility.
         if (owner.equals(data.getString(OWNER_KEY))) {
            data.remove(OWNER_KEY);
            player.setInvisible(false);
         }
      }
   }

   public static void forceClearAll(Player player) {
      if (player != null) {
         clearOtherInvisStates(player, "");
         player.getPersistentData().remove(OWNER_KEY);
         player.setInvisible(false);
      }
   }

   private static void clearOtherInvisStates(Player player, String newOwner) {
      CompoundTag data = player.getPersistentData();
      // Assassin armor is handled only while its flag is set. Its invisibility is ended, and the
      // item's cooldown is restarted from the cached length, or from 600 ticks (30 seconds at 20
      // ticks per second) when the cache holds no positive value.
      if (!ASSASSIN_ARMOR.equals(newOwner) && data.getBoolean("AssassinArmor_InvisActive")) {
         data.putBoolean("AssassinArmor_InvisActive", false);
         data.putInt("AssassinArmor_InvisTimer", 0);
         data.remove("AssassinArmor_LockedSet");
         data.remove("AssassinArmor_InvisTimerCache");
         // The existing cooldown is removed first, so addCooldown sets a fresh full duration.
         player.getCooldowns().removeCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get());
         int cdTicks = data.getInt("AssassinArmor_CdCache");
         if (cdTicks <= 0) {
            cdTicks = 600;
         }

         data.putInt("AssassinArmor_CD", cdTicks);
         player.getCooldowns().addCooldown(LostSagaItemModItems.ASSASSIN_ARMOR.get(), cdTicks);
         data.remove("AssassinArmor_CdCache");
      }

      // The wizard robe flags are reset whether or not that effect was active.
      if (!WIZARD_ROBE.equals(newOwner)) {
         data.putBoolean("WizardRobe_CustomInvisActive", false);
         data.putInt("WizardRobe_CustomInvisTimer", 0);
      }

      // Hades state is reset only while its timer is positive. The timer is zeroed, a 200-tick
      // custom cooldown is set, energy is emptied with the maximum set to 100, and the sneak-speed
      // modifier is removed if present.
      if (!HADES_CROWN.equals(newOwner) && data.getInt("hades_active_timer") > 0) {
         data.putInt("hades_active_timer", 0);
         data.putInt("hades_custom_cd", 200);
         data.putBoolean("hades_is_ready", false);
         data.putDouble("hades_crown_energy", 0.0);
         data.putDouble("hades_crown_max_energy", 100.0);
         AttributeInstance sneakAttr = player.getAttribute(Attributes.SNEAKING_SPEED);
         if (sneakAttr != null && sneakAttr.hasModifier(HADES_SNEAK_ID)) {
            sneakAttr.removeModifier(HADES_SNEAK_ID);
         }
      }

      if (!PHOENIX_ARMOR.equals(newOwner)) {
         if (player.getTags().contains("PhoenixModeActive")) {
            player.removeTag("PhoenixModeActive");
            // When the mode tag is present, the tag is removed and the player is taken off
            // whatever they are riding.
            player.stopRiding();
         }

         // The stored totem entity and the timers are cleared even when the mode tag is absent.
         discardStoredEntity(player, "PhoenixTotemUUID");
         data.remove("PhoenixModeTimer");
         data.remove("PhoenixModeDamage");
      }

      if (!LICH_ARMOR.equals(newOwner)) {
         if (player.getTags().contains("LichModeActive")) {
            player.removeTag("LichModeActive");
            player.stopRiding();
         }

         discardStoredEntity(player, "LichTotemUUID");
         data.remove("LichModeTimer");
         data.remove("LichShootCD");
         data.remove("LichModeDamage");
      }
   }

   /**
    * Discards the entity whose UUID is stored under uuidKey, if this server level can find it,
    * then removes the key either way. On the client nothing happens and the key stays.
    */
   private static void discardStoredEntity(Player player, String uuidKey) {
      if (player != null && !player.level().isClientSide()) {
         CompoundTag data = player.getPersistentData();
         if (data.contains(uuidKey)) {
            UUID uuid = data.getUUID(uuidKey);
            if (player.level() instanceof ServerLevel world) {
               Entity entity = world.getEntity(uuid);
               if (entity != null) {
                  entity.discard();
               }
            }

            data.remove(uuidKey);
         }
      }
   }
}
