/*
 * Gives the wing its passive effects while it is active. Each jump gets a fixed upward speed, the
 * server tick keeps a level-scaled fall-damage modifier and refreshes Slow Falling, and the fall
 * event cancels fall damage entirely. A client tooltip handler rewrites the item's tooltip with
 * its level and dexterity value.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(
   modid = "lost_saga_item"
)
public class AngelicWingHandler {
   /**
    * The fixed id lets the tick handler find, replace and remove its own modifier without touching
    * others.
    */
   private static final ResourceLocation DEX_ID = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "angelic_wing_dex");

   /**
    * There is no side check, so it runs wherever the jump event fires. Vertical speed is
    * overwritten with 0.8 while horizontal motion is kept.
    */
   @SubscribeEvent
   public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
      if (event.getEntity() instanceof Player player) {
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ANGELIC_WING.get()).ifPresent(result -> {
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x, 0.8, motion.z);
         });
      }
   }

   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (event.getEntity() instanceof ServerPlayer player) {
         if (player.level().isClientSide()) {
            return;
         }

         // Each level lowers the fall damage multiplier by 0.02 through ADD_VALUE; level 10 gives
         // -0.2. A level of 0 or below still adds a modifier of 0.
         AttributeInstance dexAttr = player.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
         LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ANGELIC_WING.get()).ifPresentOrElse(result -> {
            int lvl = result.stack().has(DataComponents.CUSTOM_DATA) ? result.stack().get(DataComponents.CUSTOM_DATA).copyTag().getInt("GearLevel") : 0;
            int effectiveLvl = Math.max(0, lvl);
            double dexBonus = effectiveLvl * -0.02;
            if (dexAttr != null) {
               AttributeModifier mod = dexAttr.getModifier(DEX_ID);
               if (mod == null || Math.abs(mod.amount() - dexBonus) > 0.001) {
                  dexAttr.removeModifier(DEX_ID);
                  dexAttr.addTransientModifier(new AttributeModifier(DEX_ID, dexBonus, AttributeModifier.Operation.ADD_VALUE));
               }
            }

            // Every 10 ticks a 40-tick Slow Falling is reapplied, so the effect never runs out
            // while the wing is active. The three false flags make it non-ambient, with no
            // particles and no icon.
            if (player.tickCount % 10 == 0) {
               player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false, false));
            }
         }, () -> {
            // Once the wing stops being active, the modifier is removed on the next tick.
            if (dexAttr != null && dexAttr.hasModifier(DEX_ID)) {
               dexAttr.removeModifier(DEX_ID);
            }
         });
      }
   }

   @SubscribeEvent
   public static void onFall(LivingFallEvent event) {
      if (event.getEntity() instanceof Player player) {
         boolean hasWing = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ANGELIC_WING.get()).isPresent();
         if (hasWing) {
            event.setDamageMultiplier(0.0F);
            event.setDistance(0.0F);
         }
      }
   }

   @EventBusSubscriber(
      modid = "lost_saga_item",
      value = {Dist.CLIENT}
   )
   public static class AngelicWingTooltip {
      // Runs last so it can remove other "Slot:" lines and replace the title. Dexterity shows as
      // level times 2, which matches the 0.02 multiplier cut per level read as percent points.
      @SubscribeEvent(
         priority = EventPriority.LOWEST
      )
      public static void onTooltip(ItemTooltipEvent event) {
         ItemStack stack = event.getItemStack();
         if (stack.getItem() == LostSagaItemModItems.ANGELIC_WING.get()) {
            CompoundTag tag = stack.has(DataComponents.CUSTOM_DATA) ? stack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
            int lvl = tag.getInt("GearLevel");
            int effectiveLvl = Math.max(0, lvl);
            int dexDisplay = effectiveLvl * 2;
            event.getToolTip().removeIf(c -> c.getString().contains("Slot:"));
            String pad = "§r         ";
            MutableComponent iconComp = Component.literal("\ue001").withStyle(s -> s.withFont(ResourceLocation.parse("lost_saga_item:angelic_wing")).withColor(16777215));
            event.getToolTip().set(0, Component.literal("").append(iconComp).append(Component.literal(" §eAngelic Wing +" + lvl)));
            int i = 1;
            event.getToolTip().add(i++, Component.literal(pad + "§6Slot: §eAccessories"));
            event.getToolTip().add(i++, Component.literal(pad + "§9Dexterity +" + dexDisplay));
            event.getToolTip().add(i++, Component.literal(pad));
            event.getToolTip().add(i++, Component.literal("§fPassive: Free Flight"));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Grants high jump boost and slow falling."));
            event.getToolTip().add(i++, Component.literal(" §7Effect: Grants complete immunity to fall damage."));
         }
      }
   }
}
