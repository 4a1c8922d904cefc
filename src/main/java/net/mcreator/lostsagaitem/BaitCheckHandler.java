/*
 * Listens for right-click item use at the highest priority and, for a non-empty held stack, tests
 * whether it is one of the two moon fishing rods; the event is neither cancelled nor changed.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "lost_saga_item", bus = EventBusSubscriber.Bus.GAME)
public class BaitCheckHandler {

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRodUse(PlayerInteractEvent.RightClickItem event) {
		Player player = event.getEntity();
		ItemStack handItem = event.getItemStack();

		if (player == null || handItem.isEmpty())
			return;

		if (!isMoonRod(handItem)) {
			return;
		}
	}

	/**
	 * True when the stack is either MOONLIGHT_FISHING_ROD or ROD_MOON.
	 */
	private static boolean isMoonRod(ItemStack stack) {
		return stack.is(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get()) ||
				stack.is(LostSagaItemModItems.ROD_MOON.get());
	}
}
