/*
 * Adds a clickable tab to the left edge of the plain player inventory screen, showing the
 * moonlight fishing rod icon; a click sends the openfishgui_ls command. The screen-init handler
 * creates the button at a placeholder position. On each render, hover or click the button re-runs
 * the visibility check and recomputes its position from panel geometry read by reflection. No tab
 * appears on screens whose size or position differ from the vanilla inventory, or whose class name
 * or title matches the exclusion words.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.math.Axis;

import java.lang.reflect.Field;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class FishGuiInventoryButtonClient {

    /**
     * While this is false, onInventoryInit returns at once and no tab button is added.
     */
    private static final boolean ENABLED = false;

    private static final int VANILLA_INVENTORY_WIDTH = 176;
    private static final int VANILLA_INVENTORY_HEIGHT = 166;

    private static final ResourceLocation TAB_UNSELECTED = ResourceLocation.parse(
            "minecraft:container/creative_inventory/tab_bottom_unselected_2"
    );

    /**
     * The sprite is natively 28 wide and 32 tall. After the quarter turn in drawLeftFacingTab it
     * covers 32 wide and 28 tall, so the button's draw size swaps the two.
     */
    private static final int TAB_RAW_W = 28;
    private static final int TAB_RAW_H = 32;
    private static final int TAB_DRAW_W = 32;
    private static final int TAB_DRAW_H = 28;

    @SubscribeEvent
    public static void onInventoryInit(ScreenEvent.Init.Post event) {
        if (!ENABLED) return;

        Screen screen = event.getScreen();
        if (!shouldShowOnCurrentInventory(screen)) return;

        // The 0,0 position is temporary; updateAndShouldShow sets the real coordinates before
        // every render and hit test.
        event.addListener(new FishTabButton(
                screen,
                0,
                0,
                b -> {
                    Minecraft mc = Minecraft.getInstance();

                    if (mc.player != null && mc.player.connection != null) {
                        mc.player.connection.sendCommand("openfishgui_ls");
                    }
                }
        ));
    }

    private static boolean shouldShowOnCurrentInventory(Screen screen) {
        if (!(screen instanceof InventoryScreen)) {
            return false;
        }

        InventoryGeometry geometry = getInventoryGeometry(screen);

        if (geometry.width != VANILLA_INVENTORY_WIDTH || geometry.height != VANILLA_INVENTORY_HEIGHT) {
            return false;
        }

        int vanillaLeft = (screen.width - VANILLA_INVENTORY_WIDTH) / 2;
        int vanillaTop = (screen.height - VANILLA_INVENTORY_HEIGHT) / 2;

        // A drift of up to 2 pixels from the centred vanilla position is tolerated; a panel
        // shifted 3 or more pixels gets no tab.
        if (Math.abs(geometry.left - vanillaLeft) > 2) {
            return false;
        }

        if (Math.abs(geometry.top - vanillaTop) > 2) {
            return false;
        }

        // Lowercased substring matching excludes any screen whose class name or title contains one
        // of these words, even when its geometry matches.
        String className = screen.getClass().getName().toLowerCase();
        String title = screen.getTitle().getString().toLowerCase();

        return !className.contains("apoth")
                && !className.contains("attribute")
                && !className.contains("attributes")
                && !className.contains("curios")
                && !className.contains("accessories")
                && !className.contains("trinket")
                && !title.contains("attribute")
                && !title.contains("attributes")
                && !title.contains("curios")
                && !title.contains("accessories")
                && !title.contains("trinket");
    }

    /**
     * Reads the real panel bounds from AbstractContainerScreen's fields by reflection. For
     * non-container screens, or if any lookup or read throws, it returns the centred vanilla
     * bounds, which pass both checks in shouldShowOnCurrentInventory.
     */
    private static InventoryGeometry getInventoryGeometry(Screen screen) {
        int fallbackLeft = (screen.width - VANILLA_INVENTORY_WIDTH) / 2;
        int fallbackTop = (screen.height - VANILLA_INVENTORY_HEIGHT) / 2;

        if (!(screen instanceof AbstractContainerScreen<?>)) {
            return new InventoryGeometry(
                    fallbackLeft,
                    fallbackTop,
                    VANILLA_INVENTORY_WIDTH,
                    VANILLA_INVENTORY_HEIGHT
            );
        }

        try {
            Field leftPosField = AbstractContainerScreen.class.getDeclaredField("leftPos");
            Field topPosField = AbstractContainerScreen.class.getDeclaredField("topPos");
            Field imageWidthField = AbstractContainerScreen.class.getDeclaredField("imageWidth");
            Field imageHeightField = AbstractContainerScreen.class.getDeclaredField("imageHeight");

            leftPosField.setAccessible(true);
            topPosField.setAccessible(true);
            imageWidthField.setAccessible(true);
            imageHeightField.setAccessible(true);

            int left = leftPosField.getInt(screen);
            int top = topPosField.getInt(screen);
            int width = imageWidthField.getInt(screen);
            int height = imageHeightField.getInt(screen);

            return new InventoryGeometry(left, top, width, height);
        } catch (Exception ignored) {
            return new InventoryGeometry(
                    fallbackLeft,
                    fallbackTop,
                    VANILLA_INVENTORY_WIDTH,
                    VANILLA_INVENTORY_HEIGHT
            );
        }
    }

    private record InventoryGeometry(int left, int top, int width, int height) {
    }

    /**
     * Visibility and placement are decided on every frame and hit test rather than at
     * construction. The button stays inert whenever its own screen is not the current one.
     */
    private static class FishTabButton extends Button {

        private final Screen ownerScreen;

        public FishTabButton(Screen ownerScreen, int x, int y, Button.OnPress onPress) {
            super(x, y, TAB_DRAW_W, TAB_DRAW_H, Component.empty(), onPress, Button.DEFAULT_NARRATION);
            this.ownerScreen = ownerScreen;
        }

        private boolean updateAndShouldShow() {
            Minecraft mc = Minecraft.getInstance();

            if (mc.screen != ownerScreen) {
                return false;
            }

            if (!shouldShowOnCurrentInventory(mc.screen)) {
                return false;
            }

            InventoryGeometry geometry = getInventoryGeometry(mc.screen);

            // The tab's right edge overlaps the panel by 2 pixels. With left 100 and top 50 the
            // button spans x 70 to 102 and starts at y 112.
            setX(geometry.left - TAB_DRAW_W + 2);
            setY(geometry.top + 62);

            return true;
        }

        private void drawLeftFacingTab(GuiGraphics guiGraphics, ResourceLocation sprite, int x, int y) {
            guiGraphics.pose().pushPose();

            // Rotating 90 degrees about Z turns the 28 by 32 sprite into a 32 by 28 area to the
            // left of the pivot. With the pivot at x + 31, it covers x - 1 to x + 31.
            guiGraphics.pose().translate(x + TAB_DRAW_W - 1, y, 0.0F);
            guiGraphics.pose().mulPose(Axis.ZP.rotationDegrees(90.0F));

            guiGraphics.blitSprite(
                    sprite,
                    0,
                    0,
                    TAB_RAW_W,
                    TAB_RAW_H
            );

            guiGraphics.pose().popPose();
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            if (!updateAndShouldShow()) return;

            drawLeftFacingTab(guiGraphics, TAB_UNSELECTED, getX(), getY());

            ItemStack icon = new ItemStack(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get());
            guiGraphics.renderItem(icon, getX() + 10, getY() + 6);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Hit testing uses the same check, so a hidden tab neither takes clicks nor reports
            // hover.
            if (!updateAndShouldShow()) return false;
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            if (!updateAndShouldShow()) return false;
            return super.isMouseOver(mouseX, mouseY);
        }
    }
}
