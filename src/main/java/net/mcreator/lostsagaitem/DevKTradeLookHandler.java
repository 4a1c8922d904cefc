/*
 * Makes a Developer K stand still and face a player for trading, on the server only. A right-click
 * on a non-angry Developer K triggers forceDevKTradeLook. After that, every player tick applies it
 * again while the player's open DevTradeMenu is bound to a living, non-angry Developer K within 10
 * blocks. forceDevKTradeLook records the player's UUID in the entity's persistent data, raises two
 * private timer fields through reflection, halts movement and turns body, head and look target
 * toward the player. Reflected Field objects are cached in static fields after the first lookup,
 * and every reflection failure is swallowed.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Field;

import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(
   modid = "lost_saga_item",
   bus = EventBusSubscriber.Bus.GAME
)
public class DevKTradeLookHandler {
   private static final String GOOD_FOCUS_TAG = "DevKGoodFocusUUID";
   /**
    * Reflected fields are looked up lazily and reused; each stays null until its first successful
    * lookup.
    */
   private static Field boundEntityField;
   private static Field traderFreezeTicksField;
   private static Field goodIdleCooldownField;

   @SubscribeEvent
   public static void onRightClickDevK(PlayerInteractEvent.EntityInteract event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (event.getTarget() instanceof DeveloperKEntity devk) {
            if (devk.level().isClientSide()) {
               return;
            }

            if (devk.isAngryMode()) {
               return;
            }

            forceDevKTradeLook(devk, player);
         }
      }
   }

   // Keeps Developer K facing the player while the trade menu is open
   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (player.level().isClientSide()) {
            return;
         }

         if (player.containerMenu instanceof DevTradeMenu menu) {
            DeveloperKEntity devk = getBoundDevK(menu);
            if (devk == null) {
               return;
            }

            if (!devk.isAlive()) {
               return;
            }

            if (devk.isAngryMode()) {
               return;
            }

            // 100 is the square of 10 blocks; a player farther away keeps the menu open, but
            // Developer K is no longer turned toward them.
            if (player.distanceToSqr(devk) > 100.0) {
               return;
            }

            forceDevKTradeLook(devk, player);
         }
      }
   }

   // Reads the menu's private bound entity via reflection
   private static DeveloperKEntity getBoundDevK(DevTradeMenu menu) {
      try {
         if (boundEntityField == null) {
            boundEntityField = DevTradeMenu.class.getDeclaredField("boundEntity");
            boundEntityField.setAccessible(true);
         }

         // A missing field, an access failure or a value that is not a DeveloperKEntity all yield
         // null, so the tick handler simply skips that player.
         Object value = boundEntityField.get(menu);
         if (!(value instanceof DeveloperKEntity devk)) {
            return null;
         } else {
            return devk;
         }
      } catch (Throwable e) {
         return null;
      }
   }

   private static void forceDevKTradeLook(DeveloperKEntity devk, ServerPlayer player) {
      if (devk != null && !devk.isAngryMode()) {
         try {
            CompoundTag data = devk.getPersistentData();
            // Both timers are only raised to 40, never lowered, so repeating this every tick keeps
            // them topped up while the menu stays open. Any exception in this sequence is dropped,
            // and the steps before it stay applied.
            data.putUUID(GOOD_FOCUS_TAG, player.getUUID());
            setPrivateInt(devk, "traderFreezeTicks", 40);
            setPrivateInt(devk, "goodIdleCooldown", 40);
            devk.getNavigation().stop();
            // Horizontal velocity is zeroed but vertical velocity is kept, so the entity can still
            // fall.
            devk.setDeltaMovement(0.0, devk.getDeltaMovement().y, 0.0);
            devk.setNoActionTime(0);
            facePlayer(devk, player);
            devk.getLookControl().setLookAt(player, 30.0F, 30.0F);
            devk.lookAt(EntityAnchorArgument.Anchor.EYES, player.getEyePosition());
         } catch (Throwable e) {
         }
      }
   }

   private static void facePlayer(DeveloperKEntity devk, ServerPlayer player) {
      double dx = player.getX() - devk.getX();
      double dz = player.getZ() - devk.getZ();
      // Subtracting 90 maps the angle from +X to a yaw
      // where 0 faces +Z. Example: player straight along +Z gives atan2(1, 0) = 90 degrees, so yaw
      // is 0.
      float yaw = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
      devk.setYRot(yaw);
      // The previous-tick copies are set as well, so the turn is not blended in from the old
      // angle.
      devk.yRotO = yaw;
      devk.yBodyRot = yaw;
      devk.yBodyRotO = yaw;
      devk.yHeadRot = yaw;
      devk.yHeadRotO = yaw;
   }

   // Raises a private int field of the entity to at least the given value
   private static void setPrivateInt(DeveloperKEntity devk, String fieldName, int value) {
      try {
         Field field;
         // Only the two known field names are cached; any other name is looked up on every call.
         // Example with value 40: a current value of 55 stays 55, while 10 becomes 40.
         if ("traderFreezeTicks".equals(fieldName)) {
            if (traderFreezeTicksField == null) {
               traderFreezeTicksField = DeveloperKEntity.class.getDeclaredField("traderFreezeTicks");
               traderFreezeTicksField.setAccessible(true);
            }

            field = traderFreezeTicksField;
         } else if ("goodIdleCooldown".equals(fieldName)) {
            if (goodIdleCooldownField == null) {
               goodIdleCooldownField = DeveloperKEntity.class.getDeclaredField("goodIdleCooldown");
               goodIdleCooldownField.setAccessible(true);
            }

            field = goodIdleCooldownField;
         } else {
            field = DeveloperKEntity.class.getDeclaredField(fieldName);
            field.setAccessible(true);
         }

         int current = field.getInt(devk);
         if (current < value) {
            field.setInt(devk, value);
         }
      } catch (Throwable e) {
      }
   }
}
