/*
 * Lets a player with an active Robin Hood quiver shoot without arrows. When a weapon looks for
 * ammo, a plain arrow is supplied if none was found; otherwise a copy of the found stack is
 * returned, so changes to it leave the inventory stack unchanged.
 */
package net.mcreator.lostsagaitem;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber
public class RobinHoodQuiverHandler {
	@SubscribeEvent
	public static void onGetProjectile(net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent event) {
		if (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) {
			boolean hasQuiver = LostSagaCuriosFilter.findActive(player, LostSagaItemModItems.ROBIN_HOOD_QUIVER.get()).isPresent();
			if (hasQuiver) {
				net.minecraft.world.item.ItemStack ammo = event.getProjectileItemStack();
				if (ammo.isEmpty()) {
					event.setProjectileItemStack(new net.minecraft.world.item.ItemStack(Items.ARROW));
				} else {
					event.setProjectileItemStack(ammo.copy());
				}
			}
		}
	}
}
