/*
 * Adds a blank first line to the tooltips of this mod's items, but only when the Legendary
 * Tooltips mod is loaded. Client setup checks for that mod once and, if it is present, registers
 * fixTooltip on the game event bus at lowest priority. That priority makes the listener run after
 * the other tooltip listeners, so it sees the tooltip as they left it.
 */
package net.mcreator.lostsagaitem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class LostSagaLegendaryTooltipFixer {
   private static final String MODID = "lost_saga_item";

   @SubscribeEvent
   public static void onClientSetup(FMLClientSetupEvent event) {
      // The mod check and the listener registration go through enqueueWork, so they run on the
      // main thread after parallel setup and not on the setup worker thread.
      event.enqueueWork(() -> {
         if (ModList.get().isLoaded("legendarytooltips")) {
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LostSagaLegendaryTooltipFixer::fixTooltip);
            System.out.println("[LostSagaItem] Legendary Tooltips detected. LostSaga tooltip alignment fix enabled.");
         }
      });
   }

   private static void fixTooltip(ItemTooltipEvent event) {
      ItemStack stack = event.getItemStack();
      if (stack != null && !stack.isEmpty()) {
         ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
         if (itemId != null) {
            // Items from any other namespace keep their tooltip unchanged.
            if (MODID.equals(itemId.getNamespace())) {
               if (!event.getToolTip().isEmpty()) {
                  String firstLine = event.getToolTip().get(0).getString();
                  if (firstLine != null && !firstLine.trim().isEmpty()) {
                     // The blank line is inserted at index 0 only when the current first line has
                     // visible text. An empty tooltip, or one whose first line is only whitespace,
                     // is left as it is, so a tooltip that already starts with a blank line is not
                     // given a second one.
                     event.getToolTip().add(0, Component.literal(" "));
                  }
               }
            }
         }
      }
   }
}
