// Stand-in for the host's ItemDecoratorHandler: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item decorators registered through RegisterItemDecorationsEvent, run after an item's count and bar. */
public class ItemDecoratorHandler {
	private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

	public static void register(Item item, IItemDecorator decorator) {
		DECORATORS.computeIfAbsent(item, i -> new ArrayList<>()).add(decorator);
	}

	public static void render(GuiGraphics guiGraphics, Font font, ItemStack stack, int x, int y) {
		for (IItemDecorator decorator : DECORATORS.getOrDefault(stack.getItem(), List.of()))
			decorator.render(guiGraphics, font, stack, x, y);
	}
}
