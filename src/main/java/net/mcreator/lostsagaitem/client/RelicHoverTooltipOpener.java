/*
 * Watches the stack hovered in an open screen while Shift is held. It sends one detector-open
 * request per item id until the conditions lapse. update keeps its state in static fields shared
 * across calls. It always returns 0 and zeroes the tooltip progress.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.RelicTooltipState;
import net.mcreator.lostsagaitem.network.RelicOpenDetectorPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * When a Relic Detector stack is hovered while a screen is open and Shift is held,
 * sends the detector open packet to the server once per item.
 */
public final class RelicHoverTooltipOpener {

    /**
     * The key is the item's registry id, so different stacks of the same item count as one hover,
     * and switching ids re-arms sending.
     */
    private static String activeKey = "";
    private static long startMillis = 0L;
    private static boolean sentOpen = false;

    private RelicHoverTooltipOpener() {
    }

    public static int update(ItemStack stack) {
        // Any failure resets the state and returns 0, so hover handling never throws to its
        // caller.
        try {
            Minecraft mc = Minecraft.getInstance();

            if (mc == null
                    || mc.player == null
                    || mc.screen == null
                    || stack == null
                    || stack.isEmpty()
                    || !RelicDetectorData.isDetector(stack)
                    || !Screen.hasShiftDown()) {
                reset();
                return 0;
            }

            String key = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

            if (!key.equals(activeKey)) {
                activeKey = key;
                sentOpen = false;
            }

            RelicTooltipState.setProgressTicks(0);

            // sentOpen limits this to one packet until reset runs on lost hover, released Shift or
            // a closed screen.
            if (!sentOpen) {
                sentOpen = true;
                PacketDistributor.sendToServer(new RelicOpenDetectorPayload());
            }

            return 0;
        } catch (Throwable ignored) {
            reset();
            return 0;
        }
    }

    private static void reset() {
        activeKey = "";
        startMillis = 0L;
        sentOpen = false;
        RelicTooltipState.setProgressTicks(0);
    }
}
