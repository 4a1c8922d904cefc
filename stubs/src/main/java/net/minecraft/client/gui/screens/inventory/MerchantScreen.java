// Stand-in for the host's MerchantScreen: written from this mod's calls, not the real host.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
	private static final ResourceLocation BACKGROUND = ResourceLocation.parse("minecraft:textures/gui/container/villager.png");

	public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.imageWidth = 276;
		this.inventoryLabelX = 107;
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		// Only the background is drawn; the game also lists the trade offers as buttons.
		guiGraphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 512, 256);
	}
}
