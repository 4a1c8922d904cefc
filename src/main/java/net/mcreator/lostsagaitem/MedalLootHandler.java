/*
 * Registers a mob-drop handler and an item-tooltip handler on the mod's event bus; neither handler
 * reads or changes its event.
 */
package net.mcreator.lostsagaitem;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "lost_saga_item")
public class MedalLootHandler {
    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
    }
}
