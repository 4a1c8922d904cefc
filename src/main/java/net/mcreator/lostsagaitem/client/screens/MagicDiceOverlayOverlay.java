/*
 * Shows a timed, centred title-and-description banner on the client HUD. showDiceText stores the
 * text, the colour choice and a wall-clock expiry in static fields. The post-render handler reads
 * those fields on every frame. It draws nothing once the expiry has passed, when the title is
 * empty, when the GUI is hidden, or when there is no player.
 */
package net.mcreator.lostsagaitem.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class MagicDiceOverlayOverlay {
    private static String title = "";
    private static String description = "";
    private static boolean positive = true;
    private static long endTimeMs = 0L;

    /**
     * Ticks are converted at 50 ms each, so 40 ticks gives now + 2000 ms, and anything below 1
     * becomes 1 tick. Null text becomes empty, and an empty title suppresses drawing entirely.
     */
    public static void showDiceText(String newTitle, String newDescription, boolean isPositive, int durationTicks) {
        title = newTitle == null ? "" : newTitle.toUpperCase();
        description = newDescription == null ? "" : newDescription;
        positive = isPositive;
        endTimeMs = System.currentTimeMillis() + Math.max(1, durationTicks) * 50L;
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void eventHandler(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (title.isEmpty()) return;
        if (System.currentTimeMillis() > endTimeMs) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        int centerX = w / 2;
        int titleY = h / 2 - 74;
        int descY = titleY + 17;

        int titleColor = positive ? 0xFF55FF77 : 0xFFFF5555;
        int descColor = 0xFFEDEDED;

        g.pose().pushPose();
        // The depth offset lifts both lines above other HUD elements. The inner pose scales only
        // the title around the screen centre, and the x offset of minus half the unscaled width
        // keeps it centred after scaling: a 40-pixel title starts 29 screen pixels left of centre.
        g.pose().translate(0, 0, 1000);
        float titleScale = 1.45f;

        g.pose().pushPose();
        g.pose().translate(centerX, titleY, 1001);
        g.pose().scale(titleScale, titleScale, 1f);
        float titleX = -(mc.font.width(title) / 2f);
        // Each line is drawn twice: first a dark copy shifted one pixel, then the coloured text
        // over it as a shadow.
        g.drawString(mc.font, title, (int)titleX + 1, 1, 0xCC000000, false);
        g.drawString(mc.font, title, (int)titleX, 0, titleColor, false);
        g.pose().popPose();

        int descX = centerX - mc.font.width(description) / 2;
        g.drawString(mc.font, description, descX + 1, descY + 1, 0xCC000000, false);
        g.drawString(mc.font, description, descX, descY, descColor, false);
        g.pose().popPose();
    }
}
