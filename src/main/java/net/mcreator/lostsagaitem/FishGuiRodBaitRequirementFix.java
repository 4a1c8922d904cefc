/*
 * Listens for right-clicks with either moonlight rod item at the highest priority. With
 * receiveCanceled set, it still runs when an earlier handler has cancelled the event.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class FishGuiRodBaitRequirementFix {

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onMoonlightRodUse(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        // Empty stacks and items other than the two rods return immediately.
        if (stack.isEmpty()) return;
        if (!isMoonRod(stack)) return;

        // Do not cancel this event and do not consume/restore bait here.
    }

    private static boolean isMoonRod(ItemStack stack) {
        return stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get())
                || stack.is(LostSagaItemModItems.ROD_MOON.get());
    }
}
