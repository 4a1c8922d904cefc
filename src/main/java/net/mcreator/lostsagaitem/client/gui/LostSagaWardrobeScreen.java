/*
 * Draws and handles input for a client-side wardrobe screen with ten gear sets of three slots
 * each, above the player inventory. renderBg paints the panel, slot frames, a tab on the left and
 * the clickable S1 to S10 labels. The active set is read from the player's persistent
 * "ActiveLostSagaSlot" value. The same layout helpers place the labels for drawing and for click
 * hit-tests, so the two always line up. tabX and tabY are set in init, which runs before any
 * rendering or click uses them.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.GlobalKeybindSwapHandler;
import net.mcreator.lostsagaitem.WardrobeKeyHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.LostSagaWardrobeMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public class LostSagaWardrobeScreen extends AbstractContainerScreen<LostSagaWardrobeMenu> implements LostSagaItemModScreens.ScreenAccessor {

	private static final ResourceLocation ICON_ASD = ResourceLocation.parse("lost_saga_item:textures/screens/asd_armor.png");
	private static final ResourceLocation ICON_AD = ResourceLocation.parse("lost_saga_item:textures/screens/ad_helm.png");
	private static final ResourceLocation ICON_AS = ResourceLocation.parse("lost_saga_item:textures/screens/as_cloak.png");
	private static final ResourceLocation TAB_SELECTED = ResourceLocation.parse("minecraft:container/creative_inventory/tab_bottom_selected_2"); 
	
	/**
	 * The sprite is 28 wide and 32 tall. Because it is drawn rotated 90 degrees, it covers 32 by
	 * 28 pixels on screen.
	 */
	private static final int TAB_RAW_W = 28;
	private static final int TAB_RAW_H = 32;
	private static final int TAB_DRAW_W = 32;
	private static final int TAB_DRAW_H = 28;

	private int tabX;
	private int tabY;

	public LostSagaWardrobeScreen(LostSagaWardrobeMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.imageWidth = 176;
		this.imageHeight = 198;
		// Moves the inherited label positions far below the 198-pixel panel; renderLabels below
		// draws its own title instead.
		this.inventoryLabelY = 9999;
		this.titleLabelY = 9999;
	}

	@Override
	public void init() {
		super.init();
		
		// Puts the tab just left of the panel, overlapping it by one pixel. For example, leftPos
		// 100 gives tabX 69, so the tab spans 69 to 100.
		this.tabX = this.leftPos - TAB_DRAW_W + 1;
		this.tabY = this.topPos + 9;
	}

	@Override
	public boolean isPauseScreen() { return false; }

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		this.renderTooltip(guiGraphics, mouseX, mouseY);
	}

	/**
	 * The two background fills overlap to form a rectangle with clipped corners. White top and
	 * left edges and dark bottom and right edges give a raised bevel.
	 */
	private void drawVanillaPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
		int bg = 0xFFC6C6C6;
		int light = 0xFFFFFFFF;
		int dark = 0xFF555555;

		guiGraphics.fill(x + 2, y, x + w - 2, y + h, bg);
		guiGraphics.fill(x, y + 2, x + w, y + h - 2, bg);

		guiGraphics.fill(x + 3, y, x + w - 3, y + 1, light);
		guiGraphics.fill(x, y + 3, x + 1, y + h - 3, light);
		guiGraphics.fill(x + 1, y + 1, x + 3, y + 2, light);
		guiGraphics.fill(x + 1, y + 2, x + 2, y + 3, light);

		guiGraphics.fill(x + w - 1, y + 3, x + w, y + h - 3, dark);
		guiGraphics.fill(x + 3, y + h - 1, x + w - 3, y + h, dark);
		guiGraphics.fill(x + w - 3, y + h - 2, x + w - 1, y + h - 1, dark);
		guiGraphics.fill(x + w - 2, y + h - 3, x + w - 1, y + h - 2, dark);
	}

	/**
	 * Draws an 18x18 frame, dark on the top and left and white on the bottom and right, so it
	 * looks inset. Callers pass the item position minus one so the 16-pixel item sits inside it.
	 */
	private void drawSafeSlot(GuiGraphics g, int x, int y) {
		int bg = 0xFF8B8B8B;
		int d = 0xFF373737;
		int l = 0xFFFFFFFF;
		g.fill(x, y, x + 18, y + 18, bg);
		g.fill(x, y, x + 17, y + 1, d);
		g.fill(x, y, x + 1, y + 17, d);
		g.fill(x + 1, y + 17, x + 18, y + 18, l);
		g.fill(x + 17, y + 1, x + 18, y + 18, l);
	}

	private void drawLeftFacingTab(GuiGraphics guiGraphics, ResourceLocation sprite, int x, int y) {
		guiGraphics.pose().pushPose();
		
		// After this translate, the 90-degree turn maps a sprite point (u, v) to (x + 32 - v, y +
		// u). The sprite therefore fills x to x+32 and y to y+28, which is exactly the area
		// isInsideTab tests.
		guiGraphics.pose().translate(x + TAB_DRAW_W, y, 0);
		guiGraphics.pose().mulPose(Axis.ZP.rotationDegrees(90.0f));
		
		guiGraphics.blitSprite(sprite, 0, 0, TAB_RAW_W, TAB_RAW_H);
		guiGraphics.pose().popPose();
	}

	private void drawSetText(GuiGraphics g, String text, int x, int y, boolean active, boolean hover) {
		// Priority is active first, then hover, then grey. The active set stays highlighted even
		// while the mouse is over it.
		int c = active ? 0xFFFFE066 : (hover ? 0xFFFFFFFF : 0xFF5C5C5C);
		g.drawString(this.font, text, x, y, c, false);
	}

	/**
	 * Sets 1 to 5 go in the left column at leftPos+26 and sets 6 to 10 in the right one at
	 * leftPos+108. For example, set 7 gives i=6 and col=1, so 108.
	 */
	private int getSetSlotX(int setIndex) {
		int i = setIndex - 1;
		int col = i / 5;
		return this.leftPos + (col == 0 ? 26 : 108);
	}

	/**
	 * Rows repeat every five sets with a 19-pixel pitch. For example, set 7 gives row 1, so
	 * topPos+34.
	 */
	private int getSetY(int setIndex) {
		int i = setIndex - 1;
		int row = i % 5;
		return this.topPos + 15 + (row * 19);
	}

	private int getSetTextX(int setIndex) {
		String text = "S" + setIndex;
		int spacing = 3;
		// The label is right-aligned so it ends 3 pixels left of the set's first slot frame.
		return getSetSlotX(setIndex) - this.font.width(text) - spacing;
	}

	/**
	 * The hit box is the label's width by 9 pixels, starting 5 pixels below the set row. This
	 * matches where renderBg draws the text.
	 */
	private boolean isInsideSetText(int setIndex, double mouseX, double mouseY) {
		String text = "S" + setIndex;
		int tx = getSetTextX(setIndex);
		int ty = getSetY(setIndex) + 5;
		int w = this.font.width(text);
		int h = 9;
		return mouseX >= tx && mouseX < tx + w && mouseY >= ty && mouseY < ty + h;
	}

	private boolean isInsideTab(double mx, double my) {
		return mx >= tabX && mx < tabX + TAB_DRAW_W && my >= tabY && my < tabY + TAB_DRAW_H;
	}

	private void openVanillaInventory() {
		Minecraft mc = this.minecraft;
		if (mc != null && mc.player != null) {
			// The container is closed before the inventory screen opens, so the wardrobe menu is
			// not left open behind it.
			mc.player.closeContainer();
			mc.setScreen(new InventoryScreen(mc.player));
		}
	}

	private void swapToSet(int actualSet) {
		Minecraft mc = this.minecraft;
		if (mc != null && mc.player != null) {
			CompoundTag nbt = mc.player.getPersistentData();
			// A stored 0, which is also what an absent key reads as, counts as set 1.
			int currentSet = nbt.getInt("ActiveLostSagaSlot") == 0 ? 1 : nbt.getInt("ActiveLostSagaSlot");
			
			// Clicking the set that is already active sends nothing and keeps the screen open.
			if (actualSet == currentSet) return;
			
			// A non-null reason cancels the swap and shows the reason in upper case above the
			// hotbar.
			String blockReason = GlobalKeybindSwapHandler.getSwapBlockReason(mc.player);
			if (blockReason != null) {
				mc.player.displayClientMessage(Component.literal("§c< CANNOT SWAP : " + blockReason.toUpperCase() + " >"), true);
				return;
			}
			
			// The swap itself happens on the server; the client only sends the chosen set number
			// and then closes the screen.
			PacketDistributor.sendToServer(new GlobalKeybindSwapHandler.SwapSetPayload(actualSet));
			mc.player.closeContainer();
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only left clicks are checked against the tab and labels; other buttons go straight to
		// normal slot handling.
		if (button == 0) {
			if (isInsideTab(mouseX, mouseY)) {
				openVanillaInventory();
				return true;
			}

			// Returning true on a label hit keeps the click from reaching any slot beneath it.
			for (int set = 1; set <= 10; set++) {
				if (isInsideSetText(set, mouseX, mouseY)) {
					swapToSet(set);
					return true;
				}
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int x0 = this.leftPos;
		int y0 = this.topPos;

		drawVanillaPanel(guiGraphics, x0, y0, this.imageWidth, this.imageHeight);
		// Resets the tint and turns on blending before the label text and icon textures are drawn.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		RenderSystem.enableBlend();

		int currentSet = 1;
		if (this.minecraft != null && this.minecraft.player != null) {
			int raw = this.minecraft.player.getPersistentData().getInt("ActiveLostSagaSlot");
			currentSet = raw <= 0 ? 1 : raw;
		}

		drawLeftFacingTab(guiGraphics, TAB_SELECTED, tabX, tabY);
		
		String backText = "<";
		int textW = this.font.width(backText);
		guiGraphics.drawString(this.font, backText, tabX + (TAB_DRAW_W - textW) / 2 - 1, tabY + 9, 0xFF202020, false);

		for (int i = 0; i < 10; i++) {
			int actualSet = i + 1;
			int baseX = getSetSlotX(actualSet);
			int baseY = getSetY(actualSet);

			String setText = "S" + actualSet;
			int textX = getSetTextX(actualSet);
			int textY = baseY + 5; 
			// The active set is worked out once above, clamped so that values of 0 or below show
			// set 1.
			boolean isActiveSet = (actualSet == currentSet);
			boolean isHover = isInsideSetText(actualSet, mouseX, mouseY);
			
			drawSetText(guiGraphics, setText, textX, textY, isActiveSet, isHover);

			// The three frames sit 18 pixels apart, matching the icon offsets 0, 18 and 36.
			drawSafeSlot(guiGraphics, baseX - 1, baseY - 1);
			drawSafeSlot(guiGraphics, baseX + 17, baseY - 1);
			drawSafeSlot(guiGraphics, baseX + 35, baseY - 1);

			// Expects menu slots to be ordered by set, with set i+1 owning indices i*3 to i*3+2.
			Slot slotAsd = this.menu.slots.get(i * 3);
			Slot slotAd = this.menu.slots.get(i * 3 + 1);
			Slot slotAs = this.menu.slots.get(i * 3 + 2);

			// Placeholder icons appear only in slots that are unlocked and empty.
			if (!(slotAsd instanceof LostSagaWardrobeMenu.LockedSlot) && !slotAsd.hasItem())
				guiGraphics.blit(ICON_ASD, baseX, baseY, 0, 0, 16, 16, 16, 16);
			if (!(slotAd instanceof LostSagaWardrobeMenu.LockedSlot) && !slotAd.hasItem())
				guiGraphics.blit(ICON_AD, baseX + 18, baseY, 0, 0, 16, 16, 16, 16);
			if (!(slotAs instanceof LostSagaWardrobeMenu.LockedSlot) && !slotAs.hasItem())
				guiGraphics.blit(ICON_AS, baseX + 36, baseY, 0, 0, 16, 16, 16, 16);
		}

		RenderSystem.disableBlend();

		// These are frames for three inventory rows starting at y 117 and a hotbar row at y 175,
		// all on an 18-pixel grid.
		for (int si = 0; si < 3; ++si)
			for (int sj = 0; sj < 9; ++sj)
				drawSafeSlot(guiGraphics, this.leftPos + 7 + sj * 18, this.topPos + 117 + si * 18);
		for (int si = 0; si < 9; ++si)
			drawSafeSlot(guiGraphics, this.leftPos + 7 + si * 18, this.topPos + 175);

		// Darken locked slots
		for (Slot slot : this.menu.slots)
			if (slot instanceof LostSagaWardrobeMenu.LockedSlot)
				guiGraphics.fill(this.leftPos + slot.x, this.topPos + slot.y, this.leftPos + slot.x + 16, this.topPos + slot.y + 16, 0x88000000);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Key code 256 is GLFW Escape. Here it returns to the vanilla inventory instead of just
		// closing the screen.
		if (key == 256) {
			openVanillaInventory();
			return true;
		}
		// Pressing the wardrobe keybind again closes the container, so the key toggles the screen.
		if (WardrobeKeyHandler.WARDROBE_KEY.matches(key, scanCode)) {
			minecraft.player.closeContainer();
			return true;
		}
		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		String titleText = "Gear Set";
		int titleWidth = this.font.width(titleText);
		// Label coordinates are relative to the panel, so this centres the title within imageWidth
		// at 3 pixels from the top.
		guiGraphics.drawString(this.font, titleText, (this.imageWidth - titleWidth) / 2, 3, 0x404040, false);
	}
}
