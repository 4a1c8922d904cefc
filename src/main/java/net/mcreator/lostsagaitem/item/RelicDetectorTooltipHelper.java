/*
 * Builds tooltip lines for relic detector stacks. The public entry first hands the stack to the
 * hover tooltip opener, then adds a GUI hint, then an energy line that reads unlimited for power
 * detectors and a percentage otherwise. A private step then appends fixed perk lines chosen by
 * which detector variant the stack is. All lines are appended in that order to the caller's list.
 */
package net.mcreator.lostsagaitem.item;

import java.util.List;

import net.mcreator.lostsagaitem.RelicDetectorData;
import net.mcreator.lostsagaitem.client.RelicHoverTooltipOpener;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class RelicDetectorTooltipHelper {
	private RelicDetectorTooltipHelper() {}

	/**
	 * Appends to the given list in place and returns nothing, so callers must pass a mutable list.
	 */
	public static void append(ItemStack stack, List<Component> tooltip) {
		RelicHoverTooltipOpener.update(stack);
		tooltip.add(Component.literal("[Hold Shift for Open GUI]").withStyle(ChatFormatting.GRAY));
		if (RelicDetectorData.isPowerDetector(stack)) {
			tooltip.add(Component.literal("Energy: Unlimited").withStyle(ChatFormatting.GREEN));
		} else {
			// The energy ratio is scaled to percent and rounded, so 0.456 becomes 45.6 and then
			// shows as 46%.
			tooltip.add(Component.literal("Energy: " + Math.round(RelicDetectorData.energyRatio(stack) * 100.0F) + "%").withStyle(ChatFormatting.GREEN));
		}
		appendDetectorInfo(stack, tooltip);
	}

	private static void appendDetectorInfo(ItemStack stack, List<Component> tooltip) {
		// Null or empty stacks add no perk lines.
		if (stack == null || stack.isEmpty())
			return;
		// The plain detector, and any item not matched below, gets no perk lines.
		if (stack.is(LostSagaItemModItems.METAL_DETECTOR.get())) {
			return;
		} else if (stack.is(LostSagaItemModItems.METAL_DIAMOND.get())) {
			tooltip.add(Component.literal("※ 150% Energy").withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("※ Double EXP").withStyle(ChatFormatting.GRAY));
		} else if (stack.is(LostSagaItemModItems.METAL_RED.get())) {
			tooltip.add(Component.literal("※ Unlimited Energy").withStyle(ChatFormatting.GRAY));
		} else if (stack.is(LostSagaItemModItems.METAL_ENDER.get())) {
			tooltip.add(Component.literal("※ 150% Energy").withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("※ Shift + R-Click to teleport forward | CD: 10s").withStyle(ChatFormatting.GRAY));
		} else if (stack.is(LostSagaItemModItems.METAL_GOLD.get())) {
			tooltip.add(Component.literal("※ 150% Energy").withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("※ Can't get trash loot").withStyle(ChatFormatting.GRAY));
		}
	}
}
