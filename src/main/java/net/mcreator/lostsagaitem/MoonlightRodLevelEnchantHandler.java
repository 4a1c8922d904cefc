/*
 * Mirrors a player's Moonlight upgrade levels onto the Moonlight fishing rod as custom data rather
 * than real enchantments. It then uses those levels on the server to reset fishing-hook wait times
 * and to rewrite the rod's tooltip. Once a second, the player tick strips enchantments and repair
 * cost from each matching stack in the main inventory and offhand, then writes the capped levels
 * under ROOT in CUSTOM_DATA; tossing the rod clears that data. A hook whose owner holds the rod
 * gets its wait timer replaced once by reflection, and the tooltip handler swaps vanilla
 * enchantment lines for upgrade lines.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.ListIterator;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class MoonlightRodLevelEnchantHandler {
   /**
    * Compound key inside the stack's custom data; the LURE and LUCK_SEA ints are stored beneath
    * it.
    */
   public static final String ROOT = "LostSagaMoonlightRodLevelEnchant";
   public static final String LURE = "Lure";
   public static final String LUCK_SEA = "LuckOfSea";
   /**
    * Flag in the hook's persistent data marking that its timer was already replaced, so later
    * ticks of the same hook skip it.
    */
   private static final String LURE_TIMER_CONFIGURED = "LsMoonlightLureTimerConfigured";
   /**
    * Resolved once when the class loads; if neither name is found it stays null and
    * onFishingHookTick does nothing.
    */
   private static final Field TIME_UNTIL_LURED_FIELD = findTimeUntilLuredField();

   @SubscribeEvent
   public static void onPlayerTick(PlayerTickEvent.Post event) {
      if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

      if (!serverPlayer.level().isClientSide()) {
         // Syncs only on every 20th player tick, e.g. tickCount 40 syncs and 41 does not.
         if (serverPlayer.tickCount % 20 == 0) {
            for (ItemStack stack: serverPlayer.getInventory().items) {
               syncRod(serverPlayer, stack);
            }

            for (ItemStack stack: serverPlayer.getInventory().offhand) {
               syncRod(serverPlayer, stack);
            }
         }
      }
   }

   /**
    * Each sync removes enchantments and repair cost from the rod, so only the virtual levels
    * apply; the levels come from the player, so every rod that player carries gets the same
    * values.
    */
   private static void syncRod(ServerPlayer serverPlayer, ItemStack stack) {
      if (stack == null || stack.isEmpty()) return;
      if (!stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())) return;
      stack.remove(DataComponents.ENCHANTMENTS);
      stack.remove(DataComponents.REPAIR_COST);

      int lure = MoonlightUpgradeData.getLureLevel(serverPlayer);
      int luck = MoonlightUpgradeData.getLuckSeaLevel(serverPlayer);
      writeVirtualData(stack, lure, luck);
   }

   public static boolean hasVirtualEnchant(ItemStack stack) {
      CompoundTag data = virtualData(stack);
      // A missing key reads as 0, so a stack without ROOT reports false.
      return data.getInt(LURE) > 0 || data.getInt(LUCK_SEA) > 0;
   }

   /**
    * With both levels at 0 or below, ROOT is removed; otherwise it is replaced by a new compound
    * holding only the positive levels capped at 5, e.g. lure 7 and luck 0 store just Lure=5.
    */
   private static void writeVirtualData(ItemStack stack, int lure, int luck) {
      boolean hasAny = lure > 0 || luck > 0;

      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
         if (!hasAny) {
            tag.remove(ROOT);
            return;
         }

         CompoundTag data = new CompoundTag();
         if (lure > 0) data.putInt(LURE, Math.min(5, lure));
         if (luck > 0) data.putInt(LUCK_SEA, Math.min(5, luck));
         tag.put(ROOT, data);
      });
   }

   // Looks up the hook's wait timer by its mapped name, then by its SRG name.
   private static Field findTimeUntilLuredField() {
      for (String name: new String[]{"timeUntilLured", "f_37090_"}) {
         try {
            Field field = FishingHook.class.getDeclaredField(name);
            field.setAccessible(true);
            // setAccessible is needed to read and write the field; any failure moves on to the
            // next name.
            return field;
         } catch (ReflectiveOperationException | RuntimeException ignored) {
         }
      }

      return null;
   }

   @SubscribeEvent
   public static void onFishingHookTick(EntityTickEvent.Post event) {
      if (!(event.getEntity() instanceof FishingHook hook)) return;
      // Only the server copy of the hook is changed.
      if (hook.level().isClientSide() || TIME_UNTIL_LURED_FIELD == null) return;
      if (hook.getPersistentData().getBoolean(LURE_TIMER_CONFIGURED)) return;

      Player owner = hook.getPlayerOwner();
      // Either hand counts, whichever hand the hook was cast from.
      if (owner == null || !isHoldingMoonlightRod(owner)) return;

      try {
         int vanillaWait = TIME_UNTIL_LURED_FIELD.getInt(hook);
         // A wait of 0 or less is left alone and the flag stays unset, so the check repeats on
         // later ticks until a positive wait appears.
         if (vanillaWait <= 0) return;

         int lure = MoonlightUpgradeData.getLureLevel(owner);
         int minWait = MoonlightUpgradeData.getMinCatchTicksForLure(lure);
         int maxWait = MoonlightUpgradeData.getMaxCatchTicksForLure(lure);
         // nextInt's bound is max minus min plus one, which makes the range inclusive, e.g. min
         // 100 and max 200 give 100 to 200; maxWait below minWait makes the bound non-positive and
         // nextInt throws.
         int customWait = minWait + owner.getRandom().nextInt(maxWait - minWait + 1);

         TIME_UNTIL_LURED_FIELD.setInt(hook, customWait);
         // The flag is set only after a successful write; an IllegalAccessException leaves it
         // unset, so the hook is tried again.
         hook.getPersistentData().putBoolean(LURE_TIMER_CONFIGURED, true);
      } catch (IllegalAccessException ignored) {
      }
   }

   private static boolean isHoldingMoonlightRod(Player player) {
      return player.getMainHandItem().is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get()) || player.getOffhandItem().is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get());
   }

   @SubscribeEvent
   public static void onItemToss(ItemTossEvent event) {
      ItemStack stack = event.getEntity().getItem();
      if (stack == null || stack.isEmpty()) return;
      if (!stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())) return;
      // A dropped rod loses enchantments, repair cost and virtual data; the next sync of whoever
      // carries it rewrites the data from that player's levels.
      clearVirtualData(stack);
   }

   private static void clearVirtualData(ItemStack stack) {
      if (stack == null || stack.isEmpty()) return;
      stack.remove(DataComponents.ENCHANTMENTS);
      stack.remove(DataComponents.REPAIR_COST);
      CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(ROOT));
   }

   /**
    * Lowest priority runs after other listeners have added their lines, so those lines can be
    * removed here.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onTooltip(ItemTooltipEvent event) {
      ItemStack stack = event.getItemStack();
      if (stack == null || stack.isEmpty()) return;
      if (!stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())) return;
      List<Component> tooltip = event.getToolTip();

      // Matching uses the rendered line text, so these names only catch lines shown in this exact
      // wording.
      removeVanillaEnchantLine(tooltip, "Lure");
      removeVanillaEnchantLine(tooltip, "Luck of the Sea");
      removeVanillaEnchantLine(tooltip, "Unbreaking");
      removeVanillaEnchantLine(tooltip, "Mending");
      removeVanillaEnchantLine(tooltip, "Curse of Vanishing");
      // Drops earlier upgrade lines so each tooltip build shows one fresh set.
      removeOldMoonlightLines(tooltip);

      CompoundTag data = virtualData(stack);
      int lure = data.getInt(LURE);
      int luck = data.getInt(LUCK_SEA);

      // When the tooltip has a player, that player's live levels override the stored ones.
      if (event.getEntity() instanceof Player player) {
         lure = MoonlightUpgradeData.getLureLevel(player);
         luck = MoonlightUpgradeData.getLuckSeaLevel(player);
      }

      int insertIndex = firstTechnicalLineIndex(tooltip);
      // Luck goes in first and lure after it at the following index; the percentage is level times
      // 10, e.g. level 3 shows +30%.
      if (luck > 0) tooltip.add(insertIndex++, Component.literal("UP Luck Sea " + FishLevelSystem.roman(luck) + " (+" + luck * 10 + "% Fishing Luck)").withStyle(ChatFormatting.AQUA));
      if (lure > 0) tooltip.add(insertIndex, Component.literal("UP Lure " + FishLevelSystem.roman(lure)).withStyle(ChatFormatting.AQUA));
   }

   private static void removeOldMoonlightLines(List<Component> tooltip) {
      ListIterator<Component> iterator = tooltip.listIterator();

      while (iterator.hasNext()) {
         String text = iterator.next().getString();
         if (text.contains("Need Worm")
                 || text.contains("Need Lunar")
                 || text.contains("Requires Worm")
                 || text.contains("Requires Lunar")
                 || text.contains("No bait in inventory")
                 || text.startsWith("UP Lure ")
                 || text.startsWith("UP Luck Sea ")) iterator.remove();
      }
   }

   private static void removeVanillaEnchantLine(List<Component> tooltip, String enchantName) {
      ListIterator<Component> iterator = tooltip.listIterator();

      while (iterator.hasNext()) {
         Component line = iterator.next();
         String text = line.getString();
         // Matches the exact name or the name followed by a space, so "Lure III" is removed but a
         // line like "Lured" is kept.
         if (!text.equals(enchantName) && !text.startsWith(enchantName + " ")) continue;
         iterator.remove();
      }
   }

   /**
    * Scans from index 1 so the name line at 0 is never chosen; with no line starting with "#",
    * "minecraft:" or "lost_saga_item:" it returns 1, or 0 for an empty list.
    */
   private static int firstTechnicalLineIndex(List<Component> tooltip) {
      for (int i = 1; i < tooltip.size(); i++) {
         String text = tooltip.get(i).getString();
         if (text.startsWith("#") || text.startsWith("minecraft:") || text.startsWith("lost_saga_item:")) return i;
      }

      return Math.min(1, tooltip.size());
   }

   private static CompoundTag virtualData(ItemStack stack) {
      // Returns a new empty compound for an empty stack or when ROOT is absent, so callers can
      // read levels as 0 without null checks.
      if (stack == null || stack.isEmpty()) return new CompoundTag();
      CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      CompoundTag tag = customData.copyTag();
      if (!tag.contains(ROOT)) return new CompoundTag();
      return tag.getCompound(ROOT);
   }
}
