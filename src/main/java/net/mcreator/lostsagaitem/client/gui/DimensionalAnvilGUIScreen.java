/*
 * Draws the Dimensional Anvil container screen: a main panel, an upgrade tab beside it, a slot-1
 * display and an Enchant button. Each frame, super.render draws the background and labels, then
 * render refreshes the button caption and adds tooltips. The tab text, error line and button
 * caption all come from DimensionalAnvilLogic, queried with the client player. The shard count
 * comes from menu.storedShardsSync, and renderBg, renderLabels and render all read it together
 * with whether slot 1 is empty. Clicking the button sends button id 0 to the open menu on the
 * server.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.mcreator.lostsagaitem.DimensionalAnvilLogic;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.DimensionalAnvilGUIMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DimensionalAnvilGUIScreen extends AbstractContainerScreen<DimensionalAnvilGUIMenu> implements LostSagaItemModScreens.ScreenAccessor {
	/**
	 * Client player passed to every DimensionalAnvilLogic text getter on each frame.
	 */
	private final Player entity;
	private Button button_enchant;

	private static final ResourceLocation GUI_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/dimensional_anvil_gui.png");
	
	private static final ResourceLocation TAB_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/anviltab.png");
	private static final ResourceLocation PLUS_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/anvilplus.png");
	private static final ResourceLocation ARROW_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/anvilarrow.png");
	
	private static final ResourceLocation SLOT_QUARTZ_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/slot_quartz.png");

	public DimensionalAnvilGUIScreen(DimensionalAnvilGUIMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.entity = inventory.player;
		// Panel size used by the base class to centre leftPos/topPos; the 128x128 tab drawn at
		// x+184 reaches past this 186-wide box.
		this.imageWidth = 186;
		this.imageHeight = 177;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
		// The tab lies outside imageWidth, so without this check a click on it would count as a
		// click outside the container panel.
		boolean inTab = mouseX >= guiLeft + 184 && mouseX < guiLeft + 184 + 128 && mouseY >= guiTop + 1 && mouseY < guiTop + 1 + 128;
		return !inTab && super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, mouseButton);
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		super.render(guiGraphics, mouseX, mouseY, partialTicks);

		// The caption is re-read every frame, so it follows whatever DimensionalAnvilLogic reports
		// for the player at that moment.
		if (button_enchant != null)
			button_enchant.setMessage(Component.literal(DimensionalAnvilLogic.getButtonText(this.entity)));

		this.renderTooltip(guiGraphics, mouseX, mouseY);
		if (this.menu.getSlot(1).getItem().isEmpty() 
			&& mouseX >= this.leftPos + 80 && mouseX < this.leftPos + 80 + 14
			&& mouseY >= this.topPos + 28 && mouseY < this.topPos + 28 + 14) {

			int total = this.menu.storedShardsSync.get();
			if (total > 0) {
				guiGraphics.renderComponentTooltip(this.font, List.of(Component.literal("Dimensional Shard"), Component.literal("\u00A77Total: " + total)), mouseX, mouseY);
			}
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int gx, int gy) {
		// Resets the shader tint so the blits below draw in their true colours.
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

		// 1. Menggambar tekstur latar belakang utama GUI
		guiGraphics.blit(GUI_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);

		// 2. Menggambar tab Upgrade di sebelah kanan
		guiGraphics.blit(TAB_TEXTURE, this.leftPos + 184, this.topPos + 1, 0, 0, 128, 128, 128, 128);

		// 3. Menggambar Slot Quartz hanya ketika slot kosong dan tidak ada shard tersimpan
		int displayShards = this.menu.storedShardsSync.get();
		// The placeholder is skipped when shards are stored, so it never sits under the shard icon
		// and count that renderLabels draws in the same spot.
		if (this.menu.getSlot(1).getItem().isEmpty() && displayShards <= 0) {
			// Menggambar di tengah slot kalkulasi GUI bawaan (x=80, y=28), diperkecil menjadi 66% ukuran asli (12x12 atau 11.88 pixel)
			guiGraphics.pose().pushPose();
			// A z of 50 lifts the scaled icon above the panel texture.
			guiGraphics.pose().translate(this.leftPos + 81, this.topPos + 29, 50); // Disesuaikan agar berada tepat di tengah slot
			guiGraphics.pose().scale(0.66f, 0.66f, 1.0f);
			guiGraphics.blit(SLOT_QUARTZ_TEXTURE, 0, 0, 0, 0, 18, 18, 18, 18);
			guiGraphics.pose().popPose();
		}

		// 4. Menggambar simbol Plus dan Arrow di antara tiap slot utama
		guiGraphics.blit(PLUS_TEXTURE, this.leftPos + 48, this.topPos + 27, 0, 0, 16, 16, 16, 16);
		guiGraphics.blit(ARROW_TEXTURE, this.leftPos + 104, this.topPos + 27, 0, 0, 22, 15, 22, 15);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// Label coordinates are relative to leftPos/topPos; 4210752 is 0x404040, dark gray.
		guiGraphics.drawString(this.font, Component.literal("Dimensional Anvil"), 8, 6, 4210752, false);

		String err = DimensionalAnvilLogic.getErrorText(this.entity);
		// An empty string means no error; x 94 is close to the middle of the 186-wide panel.
		if (!err.isEmpty())
			guiGraphics.drawCenteredString(this.font, err, 94, 46, 0xFF5555);

		// x 190 falls inside the tab, which starts at x 184.
		guiGraphics.drawString(this.font, Component.literal(DimensionalAnvilLogic.getDimenNeedText(this.entity)), 190, 18, 0x5FFFFF, false);
		guiGraphics.drawString(this.font, Component.literal(DimensionalAnvilLogic.getXpNeedText(this.entity)), 190, 30, 0xFFFFFF, false);
		guiGraphics.drawString(this.font, Component.literal(DimensionalAnvilLogic.getUpRateText(this.entity)), 190, 42, 0xFFFFFF, false);
		guiGraphics.drawString(this.font, Component.literal(DimensionalAnvilLogic.getStayRateText(this.entity)), 190, 52, 0xFFFFFF, false);
		guiGraphics.drawString(this.font, Component.literal(DimensionalAnvilLogic.getDownRateText(this.entity)), 190, 62, 0xFFFFFF, false);

		// Merender jumlah stored_shards yang tersinkron di atas slot kalkulasi (x=80, y=28)
		if (this.menu.getSlot(1).getItem().isEmpty()) {
			int displayShards = this.menu.storedShardsSync.get();
			if (displayShards > 0) {
				guiGraphics.renderItem(new ItemStack((ItemLike) LostSagaItemModItems.DIMENSIONAL_SHARD.get()), 79, 27);
				
				guiGraphics.pose().pushPose();
				guiGraphics.pose().translate(0, 0, 200);
				String countStr = String.valueOf(displayShards);
				// The count is drawn at z 200 so it lies over the item icon, and it is
				// right-aligned to end at x 96, the slot's right edge (80+16); a count 11 pixels
				// wide starts at x 85.
				guiGraphics.drawString(this.font, countStr, 96 - this.font.width(countStr), 36, 16777215, true);
				guiGraphics.pose().popPose();
			}
		}
	}

	@Override
	public void init() {
		super.init();

		// Sends id 0 with this menu's containerId through the game mode to the server, where the
		// menu's button handler acts on it.
		this.button_enchant = Button.builder(Component.literal("Enchant"), e -> 
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0)
		).bounds(this.leftPos + 64, this.topPos + 57, 61, 20).build();
		
		this.addRenderableWidget(this.button_enchant);
	}
}
