package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class MoonlightEnchantHandler {

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (left.isEmpty()) return;
        // Only MOONLIGHT_FISHING_ROD in the left slot is checked here.
        if (!left.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())) return;

        // Cancelling the event with a blank output and zero costs leaves the anvil with no result, so enchanted books
        // cannot be applied to this rod.
        if (!right.isEmpty() && right.is(Items.ENCHANTED_BOOK)) {
            event.setCanceled(true);
            event.setOutput(ItemStack.EMPTY);
            event.setMaterialCost(0);
            event.setCost(0L);
        }
    }
}
