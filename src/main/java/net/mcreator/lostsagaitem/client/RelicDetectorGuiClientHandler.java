/*
 * While Shift is held and the mouse rests over a relic detector item in a container screen, counts
 * client ticks up to 20 and reports progress on a 0 to 35 scale to RelicTooltipState. When the
 * count reaches 20, one RelicOpenDetectorPayload is sent to the server. Releasing Shift, closing
 * the screen, leaving the item or hovering something else resets the count and progress to 0.
 * Moving to another slot restarts the count, so each slot must be hovered for the full 20 ticks.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.RelicTooltipState;
import net.mcreator.lostsagaitem.mixin.AbstractContainerScreenAccessor;
import net.mcreator.lostsagaitem.network.RelicOpenDetectorPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class RelicDetectorGuiClientHandler {

	private static final int REQUIRED_HOVER_TICKS = 20;

	private static int hoverTicks = 0;
	/**
	 * -999 is not a real slot index, so the first hovered slot always restarts the count.
	 */
	private static int lastSlotIndex = -999;
	/**
	 * Keeps holding from sending the payload again on every tick after the count is reached.
	 */
	private static boolean sentOpen = false;

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Each required condition that fails resets the count, so progress never carries over a
		// break.
		if (mc.player == null || mc.level == null || mc.screen == null || !Screen.hasShiftDown()) {
			reset();
			return;
		}

		if (mc.screen instanceof AbstractContainerScreen<?> container) {
			Slot hovered = findHoveredSlot(mc, container);
			if (hovered == null || !hovered.hasItem()) {
				reset();
				return;
			}

			ItemStack stack = hovered.getItem();
			if (!RelicDetectorData.isDetector(stack)) {
				reset();
				return;
			}

			int slotIndex = hovered.getContainerSlot();
			tickOpenProgress(slotIndex);
		} else {
			reset();
		}
	}

	private static Slot findHoveredSlot(Minecraft mc, AbstractContainerScreen<?> screen) {
		try {
			// The accessor reads the screen's hovered slot; any failure, including a failed cast,
			// falls back to hit-testing.
			Slot slot = ((AbstractContainerScreenAccessor) screen).lost_saga_item$getHoveredSlot();
			if (slot != null) return slot;
		} catch (Throwable ignored) {
		}

		// Fall back to hit-testing the menu slots against the scaled mouse position.
		try {
			AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) screen;
			int left = access.lost_saga_item$getLeftPos();
			int top = access.lost_saga_item$getTopPos();
			// Converts window pixels to GUI-scaled units; for example a 1920-wide window with a
			// 480-wide scaled GUI divides the mouse position by 4.
			double mx = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
			double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
			for (Slot slot : screen.getMenu().slots) {
				int x = left + slot.x;
				int y = top + slot.y;
				// Each slot counts as a 16×16 area starting at its top-left corner.
				if (mx >= x && mx < x + 16 && my >= y && my < y + 16) return slot;
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static void tickOpenProgress(int slotIndex) {
		// Switching slots restarts the count and allows another send.
		if (slotIndex != lastSlotIndex) {
			hoverTicks = 0;
			sentOpen = false;
			lastSlotIndex = slotIndex;
		}

		hoverTicks = Math.min(REQUIRED_HOVER_TICKS, hoverTicks + 1);
		// Example: tick 1 gives round(1.75) = 2, tick 10 gives round(17.5) = 18, and tick 20 gives
		// 35.
		int progress35 = Math.max(0, Math.min(35, Math.round(hoverTicks * 35.0F / REQUIRED_HOVER_TICKS)));
		RelicTooltipState.setProgressTicks(progress35);

		if (hoverTicks >= REQUIRED_HOVER_TICKS && !sentOpen) {
			sentOpen = true;
			PacketDistributor.sendToServer(new RelicOpenDetectorPayload());
		}
	}

	/**
	 * Also sets the published progress to 0 so the tooltip display clears.
	 */
	private static void reset() {
		hoverTicks = 0;
		lastSlotIndex = -999;
		sentOpen = false;
		RelicTooltipState.setProgressTicks(0);
	}
}
