/*
 * Client-side screen listeners that move certain Curios-style slots off screen. Every screen init
 * clears the shared list, then, for inventory-type screens, scans menu slots whose class name
 * contains "curio". It reads every String field up each slot's class chain and records slots
 * holding one of three identifiers. Before each render of such a screen, every recorded slot's x
 * and y are set to -9999. Because of this order, the list only ever holds slots of the most
 * recently initialised screen.
 */
package net.mcreator.lostsagaitem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class HideLostSagaCuriosSlots {

    /**
     * Mutable state shared by both handlers, written on init and read on every render.
     */
    private static final List<Slot> hiddenSlots = new ArrayList<>();

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event)
    {
        // The list is cleared even when the new screen is not an inventory screen, so slots from a
        // closed screen are not kept.
        hiddenSlots.clear();

        if (!(event.getScreen() instanceof EffectRenderingInventoryScreen<?> screen)) return;

        for (Slot slot : screen.getMenu().slots)
        {
            if (!slot.getClass().getName().toLowerCase().contains("curio")) continue;

            try
            {
                Class<?> clazz = slot.getClass();
                // The scan stops before Object, which has no fields of interest.
                while (clazz != null && clazz != Object.class)
                {
                    for (Field f : clazz.getDeclaredFields())
                    {
                        if (f.getType() == String.class)
                        {
                            f.setAccessible(true);
                            String val = (String) f.get(slot);

                            // A slot is added once for each matching String field, so it can
                            // appear more than once and be repositioned repeatedly.
                            if ("slot_asd".equals(val) ||
                                    "slot_ad".equals(val) ||
                                    "slot_as".equals(val))
                            {
                                hiddenSlots.add(slot);
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }
            catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event)
    {
        // Returns early when no slots were recorded, avoiding any per-frame reflection.
        if (hiddenSlots.isEmpty()) return;
        if (!(event.getScreen() instanceof EffectRenderingInventoryScreen)) return;

        for (Slot slot : hiddenSlots)
        {
            try
            {
                // This runs before every frame, so the off-screen position is applied again on
                // each render. If a field named x or y cannot be found or set, the catch skips
                // only that slot.
                Field xField = Slot.class.getDeclaredField("x");
                xField.setAccessible(true);
                xField.setInt(slot, -9999);

                Field yField = Slot.class.getDeclaredField("y");
                yField.setAccessible(true);
                yField.setInt(slot, -9999);
            }
            catch (Exception ignored) {}
        }
    }
}
