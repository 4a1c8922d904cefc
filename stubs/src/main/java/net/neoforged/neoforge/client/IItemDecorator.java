// Stand-in for the host's IItemDecorator: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public interface IItemDecorator {
	/** Draws over the item in a slot; true when it changed the render state. */
	boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
