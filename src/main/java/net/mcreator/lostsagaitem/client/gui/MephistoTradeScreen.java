/*
 * Client-side screen for a fixed list of up to eight trades held in the menu's activeTrades array.
 * The left column lists each trade as a bar showing cost, an arrow or red X, and result. The right
 * side shows the selected trade, with slot frames for the player inventory below it. Each frame
 * the screen re-reads the selected index from the menu and rebuilds a hover stack that the drawing
 * helpers fill in. A left click on an available row records the index locally and sends it to the
 * server as a container button id offset by SELECT_BUTTON_OFFSET.
 */
package net.mcreator.lostsagaitem.client.gui;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.MephistoTradeMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Draws the panel, bevels and arrows with flat fills rather than a background texture. Only the
 * slot frames use a sprite.
 */
public class MephistoTradeScreen extends AbstractContainerScreen<MephistoTradeMenu> implements LostSagaItemModScreens.ScreenAccessor {
	private final Level world;

	private static final ResourceLocation SLOT_SPRITE = ResourceLocation.parse("minecraft:container/slot");

	/**
	 * Equal to VISIBLE_TRADES, so every trade fits without scrolling and the scroll offset can
	 * only be 0.
	 */
	private static final int TOTAL_TRADES = 8;
	private static final int VISIBLE_TRADES = 8;

	private static final int TRADE_X = 5;
	private static final int TRADE_Y = 16;
	private static final int TRADE_W = 88;
	private static final int TRADE_H = 18;

	/**
	 * Button ids sent for trade selection are this value plus the trade index, so row 3 sends
	 * 2003.
	 */
	private static final int SELECT_BUTTON_OFFSET = 2000;

	private int scrollOff = 0;
	/**
	 * -1 means nothing is selected. The range checks below treat any value outside
	 * 0..TOTAL_TRADES-1 the same way.
	 */
	private int selectedTrade = -1;

	/**
	 * Item whose tooltip is drawn after the vanilla tooltip. It stands for a trade icon, which is
	 * not a real slot. It is cleared at the start of each render, then set by whichever hover
	 * check runs last.
	 */
	private ItemStack hoveredVirtualStack = ItemStack.EMPTY;

	private boolean menuStateUpdateActive = false;

	public MephistoTradeScreen(MephistoTradeMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);

		this.world = container.world;

		// Wider than the usual 176 so the trade list column fits to the left of the inventory
		// panel.
		this.imageWidth = 276;
		this.imageHeight = 166;

		this.inventoryLabelX = 107;
		this.inventoryLabelY = 72;
		this.titleLabelX = 0;
		this.titleLabelY = 0;

		this.selectedTrade = container.getSelectedTrade();
	}

	@Override

	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Cleared before super.render, which calls renderBg and the row drawing that may set it
		// again for this frame.
		hoveredVirtualStack = ItemStack.EMPTY;

		// The menu's value wins each frame, so a local selection made in mouseClicked holds only
		// until the menu reports its own index.
		selectedTrade = this.menu.getSelectedTrade();

		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		this.renderTooltip(guiGraphics, mouseX, mouseY);

		// Drawn after the slot tooltip so a hovered trade icon gets a tooltip even though no slot
		// sits under the cursor.
		if (!hoveredVirtualStack.isEmpty()) {
			guiGraphics.renderTooltip(this.font, hoveredVirtualStack, mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int x = this.leftPos;
		int y = this.topPos;

		drawMephistoBase(guiGraphics, x, y);

		// Cost slot, large arrow and result slot. Their x positions 136, 176 and 220 line up
		// inside the middle inset panel, which spans y 31 to 70.
		drawSlot(guiGraphics, x + 136, y + 41);
		drawMainTradeArrow(guiGraphics, x + 176, y + 43);
		drawSlot(guiGraphics, x + 220, y + 41);
		renderSelectedTradeCostCount(guiGraphics, mouseX, mouseY, x, y);

		// Three rows of nine frames for the main inventory, stepping 18 pixels, then the hotbar
		// row at y 142.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				drawSlot(guiGraphics, x + 108 + col * 18, y + 84 + row * 18);
			}
		}

		for (int col = 0; col < 9; col++) {
			drawSlot(guiGraphics, x + 108 + col * 18, y + 142);
		}

		// Drawn after renderSelectedTradeCostCount, so a row hover replaces any hover stack set
		// over the main cost slot.
		renderTradeRows(guiGraphics, mouseX, mouseY);
		renderScrollBar(guiGraphics);
	}

	private void drawMephistoBase(GuiGraphics g, int x, int y) {
		g.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFFC6C6C6);

		g.fill(x, y, x + this.imageWidth, y + 1, 0xFFFFFFFF);
		g.fill(x, y, x + 1, y + this.imageHeight, 0xFFFFFFFF);
		g.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, 0xFF555555);
		g.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, 0xFF555555);

		// Dark red frame and fill behind the trade list, covering x 3 to 101. mouseScrolled uses
		// the same span of about 101 pixels as its scroll region.
		g.fill(x + 3, y + 14, x + 101, y + 160, 0xFF240909);

		g.fill(x + 4, y + 15, x + 100, y + 159, 0xFF351010);

		// A dark line and a light line side by side form the vertical divider between the list and
		// the right-hand panels.
		g.fill(x + 102, y, x + 103, y + this.imageHeight, 0xFF555555);

		g.fill(x + 103, y, x + 104, y + this.imageHeight, 0xFFE0E0E0);

		// Header panel behind the labels, the trade panel, and the inventory panel.
		drawInsetPanel(g, x + 106, y + 4, 166, 24);
		drawInsetPanel(g, x + 106, y + 31, 166, 39);
		drawInsetPanel(g, x + 106, y + 79, 166, 82);
	}

	/**
	 * Sunken look: dark top and left edges with light bottom and right edges, drawn over a gray
	 * fill inset by one pixel.
	 */
	private void drawInsetPanel(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, 0xFF8B8B8B);

		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);

		g.fill(x, y, x + w, y + 1, 0xFF555555);
		g.fill(x, y, x + 1, y + h, 0xFF555555);

		g.fill(x + w - 1, y, x + w, y + h, 0xFFFFFFFF);
		g.fill(x, y + h - 1, x + w, y + h, 0xFFFFFFFF);
	}

	private void drawSlot(GuiGraphics g, int x, int y) {
		g.blitSprite(SLOT_SPRITE, x, y, 18, 18);
	}

	private void drawMainTradeArrow(GuiGraphics g, int x, int y) {
		boolean canTrade = false;

		// The arrow is bright only when the index is in range, the entry is non-null and the trade
		// is not sold out. Every other case gets a gray arrow with a red X.
		if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && menu.activeTrades[selectedTrade] != null) {
			canTrade = !menu.activeTrades[selectedTrade].isSoldOut();
		}

		if (canTrade) {
			drawRightArrowLarge(g, x, y, 0xFFFFFFFF, 0xFFB8B8B8);
		} else {
			drawRightArrowLarge(g, x, y, 0xFFE6E6E6, 0xFF9A9A9A);
			drawBrightX(g, x + 6, y + 2, 19, 17);
		}
	}

	private void renderSelectedTradeCostCount(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
		// Nothing is drawn or hovered when no valid trade is selected.
		if (selectedTrade < 0 || selectedTrade >= TOTAL_TRADES || menu.activeTrades[selectedTrade] == null) {
			return;
		}

		MephistoTradeMenu.TradeDef trade = menu.activeTrades[selectedTrade];

		drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), x + 137, y + 42, 0.76f);

		// Hover box is the 16x16 item area inside the cost slot frame drawn at (136, 41).
		if (mouseX >= x + 137 && mouseX < x + 153 && mouseY >= y + 42 && mouseY < y + 58) {
			hoveredVirtualStack = trade.createCostStack();
		}
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {

		// Coordinates here are relative to leftPos/topPos, unlike renderBg, which adds them
		// itself.
		guiGraphics.drawString(this.font, "Trades", 7, 6, 0xFFE0E0, false);

		guiGraphics.drawString(this.font, "Mephisto Trade", 112, 8, 0x404040, false);

		guiGraphics.drawString(this.font, "No Peso Required", 112, 19, 0xAA0000, false);
	}

	private void renderTradeRows(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		for (int row = 0; row < VISIBLE_TRADES; row++) {
			// Rows are drawn from scrollOff. Because of the break below, the first null entry ends
			// the list and later entries are not shown.
			int tradeId = scrollOff + row;

			if (tradeId >= TOTAL_TRADES || menu.activeTrades[tradeId] == null) {
				break;
			}

			int rx = this.leftPos + TRADE_X;
			int ry = this.topPos + TRADE_Y + row * TRADE_H;

			MephistoTradeMenu.TradeDef trade = menu.activeTrades[tradeId];

			boolean selected = tradeId == menu.getSelectedTrade();
			boolean hovered = mouseX >= rx && mouseX < rx + TRADE_W && mouseY >= ry && mouseY < ry + TRADE_H;
			boolean soldOut = trade.isSoldOut();

			drawVanillaLikeTradeBar(guiGraphics, rx, ry, selected, hovered, soldOut);

			// Count forced to 1 so renderItem draws no vanilla count. The real count comes from
			// drawCountSmallBold on the next call.
			ItemStack costStack = trade.createCostStack();
			costStack.setCount(1);

			guiGraphics.renderItem(costStack, rx + 8, ry + 1);
			drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), rx + 8, ry + 1, 0.72f);

			if (soldOut) {
				drawBarOutOfStockX(guiGraphics, rx + 40, ry + 4);
			} else {
				drawRightArrowSmall(guiGraphics, rx + 39, ry + 5, 0xFFFFFFFF, 0xFF9A9A9A);
			}

			ItemStack outStack = trade.createResultStack(world);
			outStack.setCount(1);

			guiGraphics.renderItem(outStack, rx + 63, ry + 1);
			drawCountSmallBold(guiGraphics, String.valueOf(trade.resultCount), rx + 63, ry + 1, 0.72f);

			if (mouseX >= rx + 8 && mouseX < rx + 24 && mouseY >= ry + 1 && mouseY < ry + 17) {
				// Hover uses a fresh stack, so the tooltip reflects the full cost, not the count-1
				// copy drawn above.
				hoveredVirtualStack = trade.createCostStack();
			}

			if (mouseX >= rx + 63 && mouseX < rx + 79 && mouseY >= ry + 1 && mouseY < ry + 17) {
				hoveredVirtualStack = trade.createResultStack(world);
			}
		}
	}

	private void drawVanillaLikeTradeBar(GuiGraphics g, int x, int y, boolean selected, boolean hovered, boolean soldOut) {
		int innerColor;

		// Priority is sold out, then selected, then hovered, then default. A sold-out row that is
		// also selected still shows gray.
		if (soldOut) {
			innerColor = 0xFF777777;
		} else if (selected) {
			innerColor = 0xFFEFC6A4;
		} else if (hovered) {
			innerColor = 0xFFC8C8C8;
		} else {
			innerColor = 0xFFA0A0A0;
		}

		g.fill(x, y, x + TRADE_W, y + TRADE_H, 0xFF000000);
		g.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, innerColor);

		g.fill(x + 1, y + 1, x + TRADE_W - 1, y + 2, 0xFFE1E1E1);
		g.fill(x + 1, y + 1, x + 2, y + TRADE_H - 1, 0xFFE1E1E1);

		g.fill(x + 1, y + TRADE_H - 2, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);
		g.fill(x + TRADE_W - 2, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);

		if (soldOut) {
			// Translucent black over the whole inner area darkens a sold-out row, bevels included.
			g.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0x66000000);
		}
	}

	private void drawRightArrowSmall(GuiGraphics g, int x, int y, int color, int shadow) {
		// Shadow pass, offset one pixel right and down from the arrow drawn in the main color
		// after it.
		g.fill(x + 1, y + 4, x + 9, y + 6, shadow);
		g.fill(x + 8, y + 1, x + 9, y + 9, shadow);
		g.fill(x + 9, y + 2, x + 10, y + 8, shadow);
		g.fill(x + 10, y + 3, x + 11, y + 7, shadow);
		g.fill(x + 11, y + 4, x + 12, y + 6, shadow);
		g.fill(x + 12, y + 5, x + 13, y + 6, shadow);

		g.fill(x, y + 3, x + 8, y + 5, color);
		g.fill(x + 7, y, x + 8, y + 8, color);
		g.fill(x + 8, y + 1, x + 9, y + 7, color);
		g.fill(x + 9, y + 2, x + 10, y + 6, color);
		g.fill(x + 10, y + 3, x + 11, y + 5, color);
		g.fill(x + 11, y + 4, x + 12, y + 5, color);
	}

	private void drawBarOutOfStockX(GuiGraphics g, int x, int y) {
		int outline = 0xFF300000;
		int red = 0xFFE42512;
		int highlight = 0xFFFF6A4D;

		// Dark outline blocks along both diagonals come first. Narrower red strokes go on top, and
		// two highlight pixels sit near the upper ends.
		g.fill(x + 0, y + 0, x + 3, y + 2, outline);
		g.fill(x + 2, y + 2, x + 5, y + 4, outline);
		g.fill(x + 4, y + 4, x + 8, y + 6, outline);
		g.fill(x + 7, y + 6, x + 10, y + 8, outline);
		g.fill(x + 9, y + 8, x + 12, y + 10, outline);

		g.fill(x + 9, y + 0, x + 12, y + 2, outline);
		g.fill(x + 7, y + 2, x + 10, y + 4, outline);
		g.fill(x + 2, y + 6, x + 5, y + 8, outline);
		g.fill(x + 0, y + 8, x + 3, y + 10, outline);

		g.fill(x + 1, y + 0, x + 3, y + 2, red);
		g.fill(x + 3, y + 2, x + 5, y + 4, red);
		g.fill(x + 5, y + 4, x + 7, y + 6, red);
		g.fill(x + 7, y + 6, x + 9, y + 8, red);
		g.fill(x + 9, y + 8, x + 11, y + 10, red);

		g.fill(x + 9, y + 0, x + 11, y + 2, red);
		g.fill(x + 7, y + 2, x + 9, y + 4, red);
		g.fill(x + 3, y + 6, x + 5, y + 8, red);
		g.fill(x + 1, y + 8, x + 3, y + 10, red);

		g.fill(x + 2, y + 1, x + 3, y + 2, highlight);
		g.fill(x + 9, y + 1, x + 10, y + 2, highlight);
	}

	private void drawRightArrowLarge(GuiGraphics g, int x, int y, int color, int shadow) {
		// Shaft then stepped arrowhead. The shadow is one pixel right and one down from the color
		// layer painted after it.
		g.fill(x + 1, y + 10, x + 21, y + 14, shadow);

		g.fill(x + 20, y + 3, x + 22, y + 21, shadow);
		g.fill(x + 22, y + 5, x + 24, y + 19, shadow);
		g.fill(x + 24, y + 7, x + 26, y + 17, shadow);
		g.fill(x + 26, y + 9, x + 28, y + 15, shadow);
		g.fill(x + 28, y + 11, x + 30, y + 13, shadow);

		g.fill(x, y + 9, x + 20, y + 13, color);

		g.fill(x + 19, y + 2, x + 21, y + 20, color);
		g.fill(x + 21, y + 4, x + 23, y + 18, color);
		g.fill(x + 23, y + 6, x + 25, y + 16, color);
		g.fill(x + 25, y + 8, x + 27, y + 14, color);
		g.fill(x + 27, y + 10, x + 29, y + 12, color);
	}

	private void drawBrightX(GuiGraphics g, int x, int y, int w, int h) {
		int outline = 0xFF3A0200;
		int red = 0xFFE32612;
		int light = 0xFFFF6B4D;

		// i walks both diagonals over min(w, h) steps. For the 19x17 call that is 17 steps, with
		// x2 mirroring x1 across the width. The three passes draw a 3x2 outline, then a 1-pixel
		// red core that skips the ends, then a highlight pixel every third step.
		for (int i = 0; i < Math.min(w, h); i++) {
			int x1 = x + i;
			int y1 = y + i;
			int x2 = x + w - i - 2;

			g.fill(x1 - 1, y1, x1 + 2, y1 + 2, outline);
			g.fill(x2 - 1, y1, x2 + 2, y1 + 2, outline);
		}

		for (int i = 1; i < Math.min(w, h) - 1; i++) {
			int x1 = x + i;
			int y1 = y + i;
			int x2 = x + w - i - 2;

			g.fill(x1, y1, x1 + 1, y1 + 1, red);
			g.fill(x2, y1, x2 + 1, y1 + 1, red);
		}

		for (int i = 2; i < Math.min(w, h) - 2; i += 3) {
			int x1 = x + i;
			int y1 = y + i;
			int x2 = x + w - i - 2;

			g.fill(x1, y1, x1 + 1, y1 + 1, light);
			g.fill(x2, y1, x2 + 1, y1 + 1, light);
		}
	}

	private void drawCountSmallBold(GuiGraphics g, String text, int itemX, int itemY, float scale) {
		if (text == null || text.isEmpty()) {
			return;
		}

		g.pose().pushPose();

		int rawWidth = this.font.width(text);
		float scaledWidth = rawWidth * scale;

		// Right-aligns the text to the item's right edge at itemX+17. For "12" at scale 0.72, the
		// width is 12 × 0.72 = 8.64, so the text starts at itemX + 8.36.
		float textX = itemX + 17.0f - scaledWidth;
		float textY = itemY + 9.5f;

		// Z of 300 lifts the text above the item just rendered. The scale is applied after
		// translate, so the offsets below are in scaled font pixels.
		g.pose().translate(textX, textY, 300.0f);
		g.pose().scale(scale, scale, 1.0f);

		// Black copies at four 1-pixel offsets plus a (1,1) drop shadow form the outline, and the
		// white text is drawn last on top.
		g.drawString(this.font, text, -1, 0, 0xFF000000, false);
		g.drawString(this.font, text, 1, 0, 0xFF000000, false);
		g.drawString(this.font, text, 0, -1, 0xFF000000, false);
		g.drawString(this.font, text, 0, 1, 0xFF000000, false);
		g.drawString(this.font, text, 1, 1, 0xFF000000, false);

		g.drawString(this.font, text, 0, 0, 0xFFFFFFFF, false);

		// Pop restores the pose stack pushed above. Every path past the empty check pushes and
		// pops exactly once.
		g.pose().popPose();
	}

	private void renderScrollBar(GuiGraphics guiGraphics) {
		int sx = this.leftPos + 94;
		int sy = this.topPos + TRADE_Y + 2;

		// Track height 18 × 8 − 5 = 139 pixels.
		int sh = TRADE_H * VISIBLE_TRADES - 5;

		guiGraphics.fill(sx, sy, sx + 6, sy + sh, 0xFF4A4A4A);
		guiGraphics.fill(sx + 1, sy + 1, sx + 5, sy + sh - 1, 0xFFC0C0C0);

		// Floored at 1 so the division below cannot divide by zero. With 8 total and 8 visible,
		// scrollOff is 0 and thumbY equals sy.
		int maxScroll = Math.max(1, TOTAL_TRADES - VISIBLE_TRADES);
		// Thumb size is proportional to the visible share, with a 16-pixel minimum. Here it is 139
		// × 8 / 8 = 139, filling the track.
		int thumbH = Math.max(16, sh * VISIBLE_TRADES / TOTAL_TRADES);
		int thumbY = sy + (sh - thumbH) * scrollOff / maxScroll;

		guiGraphics.fill(sx + 1, thumbY, sx + 5, thumbY + thumbH, 0xFF6D6D6D);
		guiGraphics.fill(sx + 2, thumbY + 1, sx + 4, thumbY + thumbH - 1, 0xFFD7D7D7);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (button == 0) {
			if (mouseX >= this.leftPos + TRADE_X && mouseX < this.leftPos + TRADE_X + TRADE_W
					&& mouseY >= this.topPos + TRADE_Y && mouseY < this.topPos + TRADE_Y + TRADE_H * VISIBLE_TRADES) {
				// Row index comes from the cursor's offset into the list. A click 40 pixels below
				// the list top gives 40 / 18 = 2, so trade scrollOff + 2.
				int tradeId = scrollOff + ((int) mouseY - (this.topPos + TRADE_Y)) / TRADE_H;

				// Empty and sold-out rows are not consumed here and fall through to the default
				// click handling.
				if (tradeId >= 0 && tradeId < TOTAL_TRADES && menu.activeTrades[tradeId] != null
						&& !menu.activeTrades[tradeId].isSoldOut()) {
					selectedTrade = tradeId;

					if (this.minecraft != null && this.minecraft.gameMode != null) {
						// Sends the container button click to the server, where the menu receives
						// 2000 + index.
						this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SELECT_BUTTON_OFFSET + tradeId);
					}

					return true;
				}
			}
		}

		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (mouseX >= this.leftPos && mouseX < this.leftPos + 101 && mouseY >= this.topPos && mouseY < this.topPos + this.imageHeight) {
			// Clamped to [0, maxScroll]. Scrolling down (negative scrollY) moves the list forward
			// by one row.
			int maxScroll = Math.max(0, TOTAL_TRADES - VISIBLE_TRADES);

			if (scrollY < 0) {
				scrollOff = Math.min(maxScroll, scrollOff + 1);
			} else if (scrollY > 0) {
				scrollOff = Math.max(0, scrollOff - 1);
			}

			// Scroll events over the list column are consumed even when the offset cannot change.
			return true;
		}

		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// GLFW key code 256 is Escape. It closes the container through the player rather than
		// waiting for the default key handling.
		if (key == 256) {
			this.minecraft.player.closeContainer();
			return true;
		}

		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		menuStateUpdateActive = true;

		menuStateUpdateActive = false;
	}
}
