/*
 * Adds a second side tab to the player inventory screen that sends its own command to the server.
 * It follows the same flow as the gear tab: a QuestTabButton is created on each inventory screen
 * init and placed left of the panel. The button checks visibility and moves itself on every
 * render, click and hover, using a whitelist-style check of the panel's size, position, class name
 * and title. Panel bounds come from a reflective read of the container screen fields, with a
 * centered vanilla panel as the fallback.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.math.Axis;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class InventoryQuestTabButtonClient {

	/**
	 * Expected panel size. Any other imageWidth or imageHeight hides the tab, and the same values
	 * form the fallback geometry.
	 */
	private static final int VANILLA_INVENTORY_WIDTH = 176;
	private static final int VANILLA_INVENTORY_HEIGHT = 166;

	private static final ResourceLocation TAB_UNSELECTED = ResourceLocation.parse("minecraft:container/creative_inventory/tab_bottom_unselected_2");

	private static final int TAB_RAW_W = 28;
	private static final int TAB_RAW_H = 32;

	/**
	 * On-screen tab size after the sprite's quarter turn swaps its raw 28 by 32.
	 */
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

		int tabX = geometry.left - TAB_DRAW_W + 2;
		// The top offset of 34 is 28 more than the gear tab's 6, so this tab sits directly below
		// that one. With a panel top of 37, the gear tab spans y 43 to 71 and this tab starts at
		// 71.
		int tabY = geometry.top + 34;

		// Sends the command only while a player and its connection exist.
		Button questButton = new QuestTabButton(screen, tabX, tabY, b -> {
			if (mc.player != null && mc.player.connection != null) {
				mc.player.connection.sendCommand("openquest_ls_0");
			}
		});

		event.addListener(questButton);
	}

	/**
	 * A panel whose size differs from 176 by 166, or whose left or top is more than 2 pixels from
	 * the centered spot, hides the tab. So does any listed word in the lower-cased class name or
	 * title.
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
	 * InventoryScreen extends AbstractContainerScreen, so inventory screens normally go through
	 * the reflective read. The centered fallback applies when that read throws.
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
	 * Tab button tied to one screen instance. Its position is not trusted from construction but
	 * updated on each use.
	 */
	private static class QuestTabButton extends Button {

		private final Screen ownerScreen;

		public QuestTabButton(Screen ownerScreen, int x, int y, OnPress onPress) {
			super(x, y, TAB_DRAW_W, TAB_DRAW_H, Component.empty(), onPress, Button.DEFAULT_NARRATION);
			this.ownerScreen = ownerScreen;
		}

		/**
		 * Same rule as the gear tab, with the y offset of 34 kept in step with onInventoryInit.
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
			setY(geometry.top + 34);

			return true;
		}

		/**
		 * Rotates the sprite a quarter turn about its anchor at x + 31 so that it covers about x -
		 * 1 to x + 31 across and y to y + 28 down.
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

			// A fresh ItemStack is built on every frame to draw the 16-pixel icon at offset 10, 6
			// inside the tab.
			ItemStack icon = new ItemStack(Items.WRITABLE_BOOK);
			guiGraphics.renderItem(icon, this.getX() + 10, this.getY() + 6);
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// A hidden tab consumes no clicks.
			if (!updateAndShouldShow()) {
				return false;
			}

			return super.mouseClicked(mouseX, mouseY, button);
		}

		@Override
		public boolean isMouseOver(double mouseX, double mouseY) {
			// While hidden, hover is reported as false so the base button shows no hovered state.
			if (!updateAndShouldShow()) {
				return false;
			}

			return super.isMouseOver(mouseX, mouseY);
		}
	}
}
