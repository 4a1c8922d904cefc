/*
 * Draws the gear mixer's screen on the client: a 176x166 background texture, a title and the MIX
 * button, with slots and items drawn by the base container screen. The screen keeps no mixing
 * state. updateMenuState ignores every update, and the button only tells the server that it was
 * clicked.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.GearMixerGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Gear mixer screen: three gear input slots above the player inventory and a MIX button. The mix
 * itself runs on the server in GearMixerLogic.onMixButtonClicked.
 */
public class GearMixerGuiScreen extends AbstractContainerScreen<GearMixerGuiMenu> implements LostSagaItemModScreens.ScreenAccessor {
	private Button button_mix;

	private static final ResourceLocation GUI_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/gear_mixer_gui.png");

	public GearMixerGuiScreen(GearMixerGuiMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		// These must be set before init, which centres leftPos and topPos from them. renderBg uses
		// them both as the drawn size and as the texture size.
		this.imageWidth = 176;
		this.imageHeight = 166;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		// Tooltips are drawn after the base render so they appear above the slots and items.
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
		// Resets the shader colour to opaque white so that a tint left from earlier drawing does
		// not colour the background.
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
		guiGraphics.blit(GUI_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Label coordinates are relative to the panel's top-left corner, and the text is drawn
		// without a shadow.
		guiGraphics.drawString(this.font, Component.literal("Gear Mixer"), 8, 6, 4210752, false);
	}

	@Override
	public void init() {
		// super.init must run first so that leftPos and topPos are set before the button's bounds
		// are built from them.
		super.init();

		// Sends button id 0 for this menu's containerId; the menu hands it to
		// GearMixerLogic.onMixButtonClicked on the server.
		this.button_mix = Button.builder(Component.literal("MIX"), e ->
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0)
		).bounds(this.leftPos + 124, this.topPos + 46, 44, 20).build();

		this.addRenderableWidget(this.button_mix);
	}
}
