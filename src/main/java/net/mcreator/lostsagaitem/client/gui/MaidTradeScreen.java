/*
 * Draws a maid trading screen whose panels, slots, trade bars, arrows and count badges are painted
 * from fills and the vanilla slot sprite rather than a background texture. Trade data comes from
 * the menu's activeTrades array and selected index, and both are read again each frame. Each
 * render first clears hoveredVirtualStack; the background pass may set it over a drawn cost or
 * result icon, and render shows it as a tooltip after the normal slot tooltip. Clicking an
 * in-stock trade row sends an inventory button click carrying the trade index, and the menu's
 * server-side handling decides what becomes selected.
 */
package net.mcreator.lostsagaitem.client.gui;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.MaidTradeMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MaidTradeScreen extends AbstractContainerScreen<MaidTradeMenu> implements LostSagaItemModScreens.ScreenAccessor {
    private final Level world;
    /**
     * Vanilla 18x18 slot frame, blitted at every slot position so the layout needs no custom
     * texture.
     */
    private static final ResourceLocation SLOT_SPRITE = ResourceLocation.parse("minecraft:container/slot");
    /**
     * Upper bound used before every activeTrades lookup, so indices 0 to 7 are the only ones read.
     */
    private static final int TOTAL_TRADES = 8;
    private static final int VISIBLE_TRADES = 8;
    /**
     * TRADE_X and TRADE_Y are offsets from leftPos and topPos; rows stack downward TRADE_H pixels
     * apart.
     */
    private static final int TRADE_X = 5;
    private static final int TRADE_Y = 16;
    private static final int TRADE_W = 88;
    private static final int TRADE_H = 18;
    private static final int SELECT_BUTTON_OFFSET = 2000;
    /**
     * Index of the first trade shown in the list; row r shows trade scrollOff + r.
     */
    private int scrollOff = 0;
    /**
     * -1 means no trade is selected; every use checks the range before indexing activeTrades.
     */
    private int selectedTrade = -1;
    /**
     * Written during renderBg and read at the end of render, so it holds only the hover found in
     * the current frame.
     */
    private ItemStack hoveredVirtualStack = ItemStack.EMPTY;
    private boolean menuStateUpdateActive = false;

    public MaidTradeScreen(MaidTradeMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.world = container.world;
        this.imageWidth = 276;
        this.imageHeight = 166;
        this.inventoryLabelX = 107;
        this.inventoryLabelY = 72;
        this.titleLabelX = 0;
        this.titleLabelY = 0;
        // Taken from the menu so the selection is right on the first frame; render refreshes it
        // again every frame.
        this.selectedTrade = container.getSelectedTrade();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Cleared before super.render, which calls renderBg where the cost and result hover checks
        // may set it again.
        this.hoveredVirtualStack = ItemStack.EMPTY;
        // The menu's value overrides the local one written in mouseClicked, so the screen always
        // shows the selection the menu reports.
        this.selectedTrade = this.menu.getSelectedTrade();
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        if (!this.hoveredVirtualStack.isEmpty()) {
            // Drawn after the vanilla slot tooltip so hovering a painted, non-slot icon still
            // shows item details.
            guiGraphics.renderTooltip(this.font, this.hoveredVirtualStack, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        this.drawMaidBase(guiGraphics, x, y);
        // The two main slots sit 84 pixels apart, with the large arrow drawn between them at x +
        // 176.
        this.drawSlot(guiGraphics, x + 136, y + 41);
        this.drawMainTradeArrow(guiGraphics, x + 176, y + 43);
        this.drawSlot(guiGraphics, x + 220, y + 41);
        // Drawn after the cost slot so the count badge lands on top of the slot frame.
        this.renderSelectedTradeCostCount(guiGraphics, mouseX, mouseY, x, y);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory grid: 9 columns by 3 rows starting at (108, 84), so it spans x
                // 108 to 270 inside the 106 to 272 inset panel.
                this.drawSlot(guiGraphics, x + 108 + col * 18, y + 84 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar row at y + 142, 4 pixels below the last inventory row, which ends at 84 + 3 *
            // 18 = 138.
            this.drawSlot(guiGraphics, x + 108 + col * 18, y + 142);
        }
        this.renderTradeRows(guiGraphics, mouseX, mouseY);
        this.renderScrollBar(guiGraphics);
    }

    private void drawMaidBase(GuiGraphics guiGraphics, int x, int y) {
        // Fills the whole frame grey, then adds light top and left edges and dark right and bottom
        // edges for a raised border.
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFFC6C6C6);
        guiGraphics.fill(x, y, x + this.imageWidth, y + 1, 0xFFFFFFFF);
        guiGraphics.fill(x, y, x + 1, y + this.imageHeight, 0xFFFFFFFF);
        guiGraphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, 0xFF555555);
        guiGraphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, 0xFF555555);
        // Dark well behind the trade list; its inner area runs from x 4 to 100, which leaves room
        // for the 88-wide rows and the scroll bar at x 94.
        guiGraphics.fill(x + 3, y + 14, x + 101, y + 160, 0xFF2E2E2E);
        guiGraphics.fill(x + 4, y + 15, x + 100, y + 159, 0xFF3A3A3A);
        // Two one-pixel lines, dark then light, form the divider between the trade list and the
        // right-hand panels.
        guiGraphics.fill(x + 102, y, x + 103, y + this.imageHeight, 0xFF555555);
        guiGraphics.fill(x + 103, y, x + 104, y + this.imageHeight, 0xFFE0E0E0);
        // Right-hand panels from top to bottom: header with the title and reset timer, the main
        // trade slots, and the player inventory.
        this.drawInsetPanel(guiGraphics, x + 106, y + 4, 166, 24);
        this.drawInsetPanel(guiGraphics, x + 106, y + 31, 166, 39);
        this.drawInsetPanel(guiGraphics, x + 106, y + 79, 166, 82);
    }

    private void drawInsetPanel(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Dark top and left edges with white bottom and right edges give a sunken look, the
        // reverse of the outer frame.
        guiGraphics.fill(x, y, x + w, y + h, 0xFF8B8B8B);
        guiGraphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        guiGraphics.fill(x, y, x + w, y + 1, 0xFF555555);
        guiGraphics.fill(x, y, x + 1, y + h, 0xFF555555);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, 0xFFFFFFFF);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, 0xFFFFFFFF);
    }

    private void drawSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.blitSprite(SLOT_SPRITE, x, y, 18, 18);
    }

    private void drawMainTradeArrow(GuiGraphics guiGraphics, int x, int y) {
        boolean outOfStock = false;
        if (this.selectedTrade >= 0 && this.selectedTrade < TOTAL_TRADES
                && this.menu.activeTrades[this.selectedTrade] != null) {
            MaidTradeMenu.TradeDef trade = this.menu.activeTrades[this.selectedTrade];
            // A trade counts as out of stock once stock reaches maxStock, the same test used for
            // the list rows and for click filtering.
            outOfStock = trade.stock >= trade.maxStock;
        }
        if (outOfStock) {
            this.drawRightArrowLarge(guiGraphics, x, y, 0xFFE6E6E6, 0xFF9A9A9A);
            // The X is offset 6 right and 2 down so its 19x17 box sits over the middle of the
            // roughly 30-pixel arrow.
            this.drawBrightX(guiGraphics, x + 6, y + 2, 19, 17);
        } else {
            this.drawRightArrowLarge(guiGraphics, x, y, 0xFFFFFFFF, 0xFFB8B8B8);
        }
    }

    private void renderSelectedTradeCostCount(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        // Guards against no selection (-1), an index past the array, or an empty trade slot before
        // the array is read.
        if (this.selectedTrade < 0 || this.selectedTrade >= TOTAL_TRADES
                || this.menu.activeTrades[this.selectedTrade] == null) {
            return;
        }
        MaidTradeMenu.TradeDef trade = this.menu.activeTrades[this.selectedTrade];
        this.drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), x + 137, y + 42, 0.76F);
        // The 16x16 hover box matches the item area inside the cost slot at (136, 41), one pixel
        // in from the frame.
        if (mouseX >= x + 137 && mouseX < x + 153 && mouseY >= y + 42 && mouseY < y + 58) {
            this.hoveredVirtualStack = new ItemStack(trade.costItem);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, "Trades", 7, 6, 0x404040, false);
        guiGraphics.drawString(this.font, "Maid Trade", 112, 8, 0x404040, false);
        // resetTime is compared with the wall clock in milliseconds; a past reset is clamped to
        // zero so the timer reads 00:00:00 instead of going negative.
        long timeLeft = this.menu.resetTime - System.currentTimeMillis();
        if (timeLeft < 0L) timeLeft = 0L;
        long h = timeLeft / 3600000L;
        long m = (timeLeft % 3600000L) / 60000L;
        // Example: 3,725,000 ms left gives h = 1, m = 125,000 / 60,000 = 2, s = 5,000 / 1,000 = 5,
        // shown as Reset: 01:02:05; hours are not wrapped at 24.
        long s = (timeLeft % 60000L) / 1000L;
        String timerText = String.format("Reset: %02d:%02d:%02d", h, m, s);
        guiGraphics.drawString(this.font, timerText, 112, 19, 0xFF5555, false);
    }

    private void renderTradeRows(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int row = 0; row < VISIBLE_TRADES; row++) {
            int tradeId = this.scrollOff + row;
            if (tradeId >= TOTAL_TRADES || this.menu.activeTrades[tradeId] == null) {
                // Stops at the first empty entry, so trades placed after a null slot are never
                // drawn.
                break;
            }
            int rx = this.leftPos + TRADE_X;
            // Row 7, the last one, starts at topPos + 16 + 126 = 142 and ends at 160, the bottom
            // of the dark well.
            int ry = this.topPos + TRADE_Y + row * TRADE_H;
            MaidTradeMenu.TradeDef trade = this.menu.activeTrades[tradeId];
            boolean selected = tradeId == this.menu.getSelectedTrade();
            boolean hovered = mouseX >= rx && mouseX < rx + TRADE_W && mouseY >= ry && mouseY < ry + TRADE_H;
            boolean soldOut = trade.stock >= trade.maxStock;
            this.drawVanillaLikeTradeBar(guiGraphics, rx, ry, selected, hovered, soldOut);
            ItemStack costStack = new ItemStack(trade.costItem);
            // The icon is drawn as a single item and the real amount is shown by the scaled count
            // badge drawn over it.
            costStack.setCount(1);
            guiGraphics.renderItem(costStack, rx + 8, ry + 1);
            this.drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), rx + 8, ry + 1, 0.72F);
            if (soldOut) {
                this.drawBarOutOfStockX(guiGraphics, rx + 40, ry + 4);
            } else {
                this.drawRightArrowSmall(guiGraphics, rx + 39, ry + 5, 0xFFFFFFFF, 0xFF9A9A9A);
            }
            // A fresh preview stack is made for drawing and another for the tooltip, so changing
            // the count here does not affect the hover stack.
            ItemStack outStack = trade.createPreviewStack();
            outStack.setCount(1);
            guiGraphics.renderItem(outStack, rx + 63, ry + 1);
            this.drawCountSmallBold(guiGraphics, String.valueOf(trade.resultCount), rx + 63, ry + 1, 0.72F);
            // Hover boxes match the 16x16 cost icon at rx + 8 and the result icon at rx + 63; they
            // do not overlap, so at most one sets the stack.
            if (mouseX >= rx + 8 && mouseX < rx + 24 && mouseY >= ry + 1 && mouseY < ry + 17) {
                this.hoveredVirtualStack = new ItemStack(trade.costItem);
            }
            if (mouseX >= rx + 63 && mouseX < rx + 79 && mouseY >= ry + 1 && mouseY < ry + 17) {
                this.hoveredVirtualStack = trade.createPreviewStack();
            }
        }
    }

    private void drawVanillaLikeTradeBar(GuiGraphics guiGraphics, int x, int y, boolean selected, boolean hovered,
            boolean soldOut) {
        int innerColor;
        // Sold out takes priority over selected, and selected over hovered, so a selected trade
        // that runs out turns grey.
        if (soldOut) {
            innerColor = 0xFF777777;
        } else if (selected) {
            innerColor = 0xFFEFE6A4;
        } else if (hovered) {
            innerColor = 0xFFC8C8C8;
        } else {
            innerColor = 0xFFA0A0A0;
        }
        // Black outer border, then the fill, then light top and left bevels and dark bottom and
        // right bevels inside it.
        guiGraphics.fill(x, y, x + TRADE_W, y + TRADE_H, 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, innerColor);
        guiGraphics.fill(x + 1, y + 1, x + TRADE_W - 1, y + 2, 0xFFE1E1E1);
        guiGraphics.fill(x + 1, y + 1, x + 2, y + TRADE_H - 1, 0xFFE1E1E1);
        guiGraphics.fill(x + 1, y + TRADE_H - 2, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);
        guiGraphics.fill(x + TRADE_W - 2, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);
        if (soldOut) {
            // A translucent black overlay darkens the whole bar on top of the grey fill for
            // sold-out trades.
            guiGraphics.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0x66000000);
        }
    }

    private void drawRightArrowSmall(GuiGraphics guiGraphics, int x, int y, int color, int shadow) {
        // The shadow copy is shifted one pixel right and down and drawn first, so the main-colour
        // arrow covers all of it except that offset edge.
        guiGraphics.fill(x + 1, y + 4, x + 9, y + 6, shadow);
        guiGraphics.fill(x + 8, y + 1, x + 9, y + 9, shadow);
        guiGraphics.fill(x + 9, y + 2, x + 10, y + 8, shadow);
        guiGraphics.fill(x + 10, y + 3, x + 11, y + 7, shadow);
        guiGraphics.fill(x + 11, y + 4, x + 12, y + 6, shadow);
        guiGraphics.fill(x + 12, y + 5, x + 13, y + 6, shadow);
        guiGraphics.fill(x, y + 3, x + 8, y + 5, color);
        guiGraphics.fill(x + 7, y, x + 8, y + 8, color);
        guiGraphics.fill(x + 8, y + 1, x + 9, y + 7, color);
        guiGraphics.fill(x + 9, y + 2, x + 10, y + 6, color);
        guiGraphics.fill(x + 10, y + 3, x + 11, y + 5, color);
        guiGraphics.fill(x + 11, y + 4, x + 12, y + 5, color);
    }

    private void drawRightArrowLarge(GuiGraphics guiGraphics, int x, int y, int color, int shadow) {
        // Same stepped shape as the small arrow at about double scale: a shaft plus columns that
        // narrow by 2 pixels on each side to form the head.
        guiGraphics.fill(x + 1, y + 10, x + 21, y + 14, shadow);
        guiGraphics.fill(x + 20, y + 3, x + 22, y + 21, shadow);
        guiGraphics.fill(x + 22, y + 5, x + 24, y + 19, shadow);
        guiGraphics.fill(x + 24, y + 7, x + 26, y + 17, shadow);
        guiGraphics.fill(x + 26, y + 9, x + 28, y + 15, shadow);
        guiGraphics.fill(x + 28, y + 11, x + 30, y + 13, shadow);
        guiGraphics.fill(x, y + 9, x + 20, y + 13, color);
        guiGraphics.fill(x + 19, y + 2, x + 21, y + 20, color);
        guiGraphics.fill(x + 21, y + 4, x + 23, y + 18, color);
        guiGraphics.fill(x + 23, y + 6, x + 25, y + 16, color);
        guiGraphics.fill(x + 25, y + 8, x + 27, y + 14, color);
        guiGraphics.fill(x + 27, y + 10, x + 29, y + 12, color);
    }

    private void drawBarOutOfStockX(GuiGraphics gui, int x, int y) {
        int outline = 0xFF300000;
        int red = 0xFFE42512;
        int highlight = 0xFFFF6A4D;
        // Dark outline blocks are laid along both diagonals first, then narrower red blocks over
        // them and two highlight pixels at the top ends.
        gui.fill(x + 0, y + 0, x + 3, y + 2, outline);
        gui.fill(x + 2, y + 2, x + 5, y + 4, outline);
        gui.fill(x + 4, y + 4, x + 8, y + 6, outline);
        gui.fill(x + 7, y + 6, x + 10, y + 8, outline);
        gui.fill(x + 9, y + 8, x + 12, y + 10, outline);
        gui.fill(x + 9, y + 0, x + 12, y + 2, outline);
        gui.fill(x + 7, y + 2, x + 10, y + 4, outline);
        gui.fill(x + 4, y + 4, x + 8, y + 6, outline);
        gui.fill(x + 2, y + 6, x + 5, y + 8, outline);
        gui.fill(x + 0, y + 8, x + 3, y + 10, outline);
        gui.fill(x + 1, y + 0, x + 3, y + 2, red);
        gui.fill(x + 3, y + 2, x + 5, y + 4, red);
        gui.fill(x + 5, y + 4, x + 7, y + 6, red);
        gui.fill(x + 7, y + 6, x + 9, y + 8, red);
        gui.fill(x + 9, y + 8, x + 11, y + 10, red);
        gui.fill(x + 9, y + 0, x + 11, y + 2, red);
        gui.fill(x + 7, y + 2, x + 9, y + 4, red);
        gui.fill(x + 5, y + 4, x + 7, y + 6, red);
        gui.fill(x + 3, y + 6, x + 5, y + 8, red);
        gui.fill(x + 1, y + 8, x + 3, y + 10, red);
        gui.fill(x + 2, y + 1, x + 3, y + 2, highlight);
        gui.fill(x + 9, y + 1, x + 10, y + 2, highlight);
    }

    private void drawBrightX(GuiGraphics gui, int x, int y, int w, int h) {
        int outline = 0xFF3A0200;
        int red = 0xFFE32612;
        int light = 0xFFFF6B4D;
        // For the 19x17 box steps is 17. Diagonal i runs from (x + i, y + i) on one side and from
        // (x + w - i - 2, y + i) on the other, so i = 0 puts the two strokes at x and x + 17.
        int steps = Math.min(w, h);
        for (int i = 0; i < steps; i++) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            gui.fill(x1 - 1, y1, x1 + 2, y1 + 2, outline);
            gui.fill(x2 - 1, y1, x2 + 2, y1 + 2, outline);
        }
        // The red core skips the first and last step so the outline shows at both ends of each
        // stroke.
        for (int i = 1; i < steps - 1; i++) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            gui.fill(x1, y1, x1 + 1, y1 + 1, red);
            gui.fill(x2, y1, x2 + 1, y1 + 1, red);
        }
        // Light pixels on every third step, starting at 2, give the strokes a dotted highlight.
        for (int i = 2; i < steps - 2; i += 3) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            gui.fill(x1, y1, x1 + 1, y1 + 1, light);
            gui.fill(x2, y1, x2 + 1, y1 + 1, light);
        }
    }

    private void drawCountSmallBold(GuiGraphics guiGraphics, String text, int itemX, int itemY, float scale) {
        if (text == null || text.isEmpty()) {
            return;
        }
        guiGraphics.pose().pushPose();
        int rawWidth = this.font.width(text);
        float scaledWidth = rawWidth * scale;
        // Right-aligns the scaled text to the item's right edge; for example a 12-pixel-wide
        // string at scale 0.72 is 8.64 wide, so it starts at itemX + 8.36.
        float textX = itemX + 17.0F - scaledWidth;
        float textY = itemY + 9.5F;
        // Z of 300 lifts the text above item models drawn earlier in the same frame; push and pop
        // keep the translate and scale from reaching later drawing.
        guiGraphics.pose().translate(textX, textY, 300.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        // Five black copies at one-pixel offsets, then a white copy on top, give the thick outline
        // used on the counts.
        guiGraphics.drawString(this.font, text, -1, 0, 0xFF000000, false);
        guiGraphics.drawString(this.font, text, 1, 0, 0xFF000000, false);
        guiGraphics.drawString(this.font, text, 0, -1, 0xFF000000, false);
        guiGraphics.drawString(this.font, text, 0, 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, text, 1, 1, 0xFF000000, false);
        guiGraphics.drawString(this.font, text, 0, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    private void renderScrollBar(GuiGraphics guiGraphics) {
        int sx = this.leftPos + 94;
        int sy = this.topPos + 18;
        int sh = 139;
        guiGraphics.fill(sx, sy, sx + 6, sy + sh, 0xFF4A4A4A);
        guiGraphics.fill(sx + 1, sy + 1, sx + 5, sy + sh - 1, 0xFFC0C0C0);
        // With 8 visible trades this is 0 + 1 - 8 = -7, clamped to 1 so the division below never
        // divides by zero.
        int maxScroll = 0 + 1 - VISIBLE_TRADES;
        maxScroll = Math.max(1, maxScroll);
        // Here 139 * 8 / 8 = 139, so the thumb fills the whole track and thumbY stays at sy for
        // scrollOff 0.
        int thumbH = Math.max(16, (sh * VISIBLE_TRADES) / TOTAL_TRADES);
        int thumbY = sy + (sh - thumbH) * this.scrollOff / maxScroll;
        guiGraphics.fill(sx + 1, thumbY, sx + 5, thumbY + thumbH, 0xFF6D6D6D);
        guiGraphics.fill(sx + 2, thumbY + 1, sx + 4, thumbY + thumbH - 1, 0xFFD7D7D7);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (mouseX >= this.leftPos + TRADE_X && mouseX < this.leftPos + TRADE_X + TRADE_W
                    && mouseY >= this.topPos + TRADE_Y && mouseY < this.topPos + TRADE_Y + VISIBLE_TRADES * TRADE_H) {
                // Integer division by the row height picks the row; for example a click 40 pixels
                // below the list top gives 40 / 18 = 2, so tradeId is scrollOff + 2.
                int tradeId = this.scrollOff + ((int) mouseY - (this.topPos + TRADE_Y)) / TRADE_H;
                if (tradeId >= 0 && tradeId < TOTAL_TRADES && this.menu.activeTrades[tradeId] != null) {
                    // Clicks on sold-out rows select nothing and fall through to the default
                    // handling.
                    if (this.menu.activeTrades[tradeId].stock < this.menu.activeTrades[tradeId].maxStock) {
                        this.selectedTrade = tradeId;
                        if (this.minecraft != null && this.minecraft.gameMode != null) {
                            // The button id carries the chosen trade index past the offset
                            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                                    SELECT_BUTTON_OFFSET + tradeId);
                        }
                        // The click is consumed even when there is no game mode, so it never
                        // reaches slot handling under the list.
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only wheel movement over the left 101 pixels, the trade list area, is handled here;
        // elsewhere it goes to the default handling.
        if (mouseX >= this.leftPos && mouseX < this.leftPos + 101 && mouseY >= this.topPos
                && mouseY < this.topPos + this.imageHeight) {
            int maxScroll = 0 + 1 - VISIBLE_TRADES;
            // 0 + 1 - 8 clamps to 0 here, so both wheel directions leave scrollOff at 0 while the
            // event is still consumed.
            maxScroll = Math.max(0, maxScroll);
            if (scrollY < 0) {
                this.scrollOff = Math.min(maxScroll, this.scrollOff + 1);
            } else if (scrollY > 0) {
                this.scrollOff = Math.max(0, this.scrollOff - 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the Escape key
        if (keyCode == 256) {
            // Closes through the player so the close goes through the normal container-closing
            // path, and the key is consumed so nothing else acts on it.
            this.minecraft.player.closeContainer();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void updateMenuState(int elementType, String name, Object elementState) {
        this.menuStateUpdateActive = true;
        this.menuStateUpdateActive = false;
    }
}
