/*
 * Adds a clickable side tab to the player inventory screen that sends a command to the server when
 * pressed. When an inventory screen finishes initializing, onInventoryInit builds a
 * CreativeGearTabButton just left of the inventory panel and registers it with that screen. On
 * every render, click and hover, the button checks again whether its screen is still current and
 * still matches the standard inventory layout, using shouldShowOnCurrentInventory. It then moves
 * itself to the panel's current corner, which getInventoryGeometry reads by reflection.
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
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class InventoryGearTabButtonClient {

    /**
     * Size of the standard inventory panel. It serves as the fallback geometry and as the exact
     * size the panel must have for the tab to appear.
     */
    private static final int VANILLA_INVENTORY_WIDTH = 176;
    private static final int VANILLA_INVENTORY_HEIGHT = 166;

    private static final ResourceLocation TAB_UNSELECTED =
            ResourceLocation.parse("minecraft:container/creative_inventory/tab_bottom_unselected_2");

    /**
     * Sprite size as stored. The sprite is drawn turned a quarter turn, so on screen it covers
     * TAB_DRAW_W by TAB_DRAW_H, which are the same two numbers swapped.
     */
    private static final int TAB_RAW_W = 28;
    private static final int TAB_RAW_H = 32;

    private static final int TAB_DRAW_W = 32;
    private static final int TAB_DRAW_H = 28;

    @SubscribeEvent
    public static void onInventoryInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();

        if (!(screen instanceof InventoryScreen)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        InventoryGeometry geometry = getInventoryGeometry(screen);

        // The tab starts 30 pixels left of the panel edge, so its 32-pixel width overlaps the
        // panel by 2. On a 427 by 240 screen the centered panel has left 125 and top 37, which
        // gives the tab x 95 and y 43. updateAndShouldShow uses the same offsets, so the two must
        // change together.
        int tabX = geometry.left - TAB_DRAW_W + 2;
        int tabY = geometry.top + 6;

        Button gearButton = new CreativeGearTabButton(
                screen,
                tabX,
                tabY,
                b -> {
                    if (mc.player != null && mc.player.connection != null) {
                        mc.player.connection.sendCommand("openwardrobe_ls_0");
                    }
                }
        );

        // A new button is added each time an inventory screen initializes, and it is bound to that
        // screen instance.
        event.addListener(gearButton);
    }

    /**
     * Returns true only for an InventoryScreen whose panel is exactly 176 by 166, whose left and
     * top each lie within 2 pixels of the centered position, and whose lower-cased class name and
     * title contain none of the listed words. For example, a leftPos of 202 against a centered 125
     * differs by 77, so the tab is hidden.
     */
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

        if (Math.abs(geometry.left - vanillaLeft) > 2) {
            return false;
        }

        if (Math.abs(geometry.top - vanillaTop) > 2) {
            return false;
        }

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
     * Reads leftPos, topPos, imageWidth and imageHeight from AbstractContainerScreen by
     * reflection. For any other screen type, or if a field lookup or read throws, it returns the
     * vanilla size centered with integer division. A 427-wide screen therefore gives a left of
     * (427 - 176) / 2 = 125.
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

    private record InventoryGeometry(int left, int top, int width, int height) {}

    /**
     * Unlabeled button whose visibility and position are worked out again on each render, click
     * and hover, not fixed when it is built.
     */
    private static class CreativeGearTabButton extends Button {

        /**
         * The screen this button was added to. While any other screen is current, the button is
         * hidden and inert.
         */
        private final Screen ownerScreen;

        public CreativeGearTabButton(Screen ownerScreen, int x, int y, OnPress onPress) {
            super(x, y, TAB_DRAW_W, TAB_DRAW_H, Component.empty(), onPress, Button.DEFAULT_NARRATION);
            this.ownerScreen = ownerScreen;
        }

        /**
         * Returns false when the owner screen is no longer current or fails
         * shouldShowOnCurrentInventory. Otherwise it moves the button to the panel's current
         * position and returns true. Because click and hover call it as well, hit testing uses the
         * up-to-date position even before the next frame is drawn.
         */
        private boolean updateAndShouldShow() {
            Minecraft mc = Minecraft.getInstance();

            if (mc.screen != ownerScreen) {
                return false;
            }

            if (!shouldShowOnCurrentInventory(mc.screen)) {
                return false;
            }

            InventoryGeometry geometry = getInventoryGeometry(mc.screen);
            setX(geometry.left - TAB_DRAW_W + 2);
            setY(geometry.top + 6);

            return true;
        }

        /**
         * Draws the 28 by 32 sprite rotated 90 degrees about Z. After rotation the sprite's width
         * runs downward and its height runs leftward from x + 31, so it covers x - 1 to x + 31
         * across and y to y + 28 down. pushPose and popPose keep the transform out of later
         * drawing.
         */
        private void drawLeftFacingTab(GuiGraphics guiGraphics, ResourceLocation sprite, int x, int y) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + TAB_DRAW_W - 1, y, 0.0F);
            guiGraphics.pose().mulPose(Axis.ZP.rotationDegrees(90.0F));

            guiGraphics.blitSprite(sprite, 0, 0, TAB_RAW_W, TAB_RAW_H);

            guiGraphics.pose().popPose();
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            if (!updateAndShouldShow()) {
                return;
            }

            ResourceLocation sprite = TAB_UNSELECTED;
            drawLeftFacingTab(guiGraphics, sprite, this.getX(), this.getY());

            // The 16-pixel item icon is offset by 10 and 6 so that it sits inside the 32 by 28
            // tab.
            ItemStack icon = new ItemStack((ItemLike) LostSagaItemModItems.KNIGHT_HELMET.get());
            guiGraphics.renderItem(icon, this.getX() + 10, this.getY() + 6);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Returning false while hidden lets the click go on to other widgets instead of
            // running the press action.
            if (!updateAndShouldShow()) {
                return false;
            }

            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // A hidden button reports that the pointer is not over it, so the base class never
            // treats it as hovered.
            if (!updateAndShouldShow()) {
                return false;
            }

            return super.isMouseOver(mouseX, mouseY);
        }
    }
}
