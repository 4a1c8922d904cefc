/*
 * Draws and drives the client screen for a level-gated trader: a scrollable list of up to fourteen
 * trades on the left, the selected trade's cost and output in the centre, the player inventory
 * below, and a level, reset-countdown and FIGHT header. Each frame, render re-reads the selected
 * trade from the menu, clears the hovered virtual stack, and lets the background pass (renderBg,
 * renderTradeRows and renderSelectedTradeCost) set it for items that are drawn but are not real
 * slots. Clicking an unlocked, in-stock row sends a button id of 2000 plus the trade index to the
 * server. The FIGHT button opens a confirmation overlay that shows nine skill icons across three
 * phases. While the overlay is open it swallows clicks, scrolling and keys, and its FIGHT NOW
 * button sends button id 100.
 */
package net.mcreator.lostsagaitem.client.gui;

import net.mcreator.lostsagaitem.client.GearUpgradeDecorator;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.DevTradeMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DevTradeScreen extends AbstractContainerScreen<DevTradeMenu> implements LostSagaItemModScreens.ScreenAccessor {
    private final Level world;
    private static final ResourceLocation SLOT_SPRITE = ResourceLocation.parse("minecraft:container/slot");

    /**
     * Number of trade entries the list can index; mouseClicked, the arrow and the cost renderer
     * all bound trade indices to the range 0..13.
     */
    private static final int TOTAL_TRADES = 14;
    /**
     * Rows shown at once; with 14 trades the list scrolls through offsets 0..7.
     */
    private static final int VISIBLE_TRADES = 7;
    /**
     * Geometry of the trade list relative to leftPos/topPos: rows are 88x20 and stack downward
     * from y 16, so seven rows span y 16..156.
     */
    private static final int TRADE_X = 5;
    private static final int TRADE_Y = 16;
    private static final int TRADE_W = 88;
    private static final int TRADE_H = 20;
    /**
     * Scroll track position and height; the track sits just right of the 88-pixel rows, inside the
     * dark list panel.
     */
    private static final int SCROLL_X = 94;
    private static final int SCROLL_Y = 18;
    private static final int SCROLL_H = 139;

    /**
     * Container button id that asks the server to start the challenge.
     */
    private static final int BUTTON_CHALLENGE = 100;
    /**
     * Trade selection is sent as this base plus the trade index, so trade 5 goes out as 2005.
     */
    private static final int SELECT_BUTTON_OFFSET = 2000;

    /**
     * Index of the trade shown in the top visible row; mouseScrolled keeps it within 0..7.
     */
    private int scrollOff = 0;
    /**
     * Local copy of the menu's selection; render overwrites it from the menu each frame.
     */
    private int selectedTrade = -1;
    /**
     * Stack whose tooltip is drawn at the end of render because the item under the cursor is not a
     * real slot; it is reset at the start of each frame.
     */
    private ItemStack hoveredVirtualStack = ItemStack.EMPTY;
    private boolean menuStateUpdateActive = false;

    /**
     * True while the challenge overlay is open; it gates input handling and changes the tooltip
     * layering in render.
     */
    private boolean showChallengeConfirm = false;
    private Button challengeStartButton;
    private Button challengeCloseButton;

    /**
     * Copies the menu's current selection so the first frame highlights the right trade, and sets
     * a 276x166 panel, wider than a standard container screen, to fit both the list and the trade
     * area.
     */
    public DevTradeScreen(DevTradeMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.world = container.world;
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
        // Cleared before any drawing so that a hover from an earlier frame never shows a stale
        // tooltip.
        hoveredVirtualStack = ItemStack.EMPTY;
        selectedTrade = this.menu.getSelectedTrade();

        this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
        // super.render calls renderBg, renderLabels and the widgets, and the trade-row and cost
        // hover checks inside renderBg may set hoveredVirtualStack.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        if (showChallengeConfirm) {
            // Throws away hovers picked up from the list underneath, so that only the overlay's
            // own icons set a tooltip from here on.
            hoveredVirtualStack = ItemStack.EMPTY;
            guiGraphics.pose().pushPose();
            // The dim fill and overlay are pushed to z 500 so that they cover items and count text
            // already drawn at lower depths.
            guiGraphics.pose().translate(0, 0, 500);
            guiGraphics.fill(0, 0, this.width, this.height, 0xAA000000);
            renderChallengeConfirm(guiGraphics, mouseX, mouseY);
            guiGraphics.pose().popPose();

            // The overlay buttons were already drawn by super.render, but the dim fill at z 500
            // covers them, so they are drawn again at z 650 to stay clickable-looking on top.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 650);
            if (challengeStartButton != null && challengeStartButton.visible) {
                challengeStartButton.render(guiGraphics, mouseX, mouseY, partialTicks);
            }
            if (challengeCloseButton != null && challengeCloseButton.visible) {
                challengeCloseButton.render(guiGraphics, mouseX, mouseY, partialTicks);
            }
            guiGraphics.pose().popPose();
        }

        if (!showChallengeConfirm) {
            this.renderTooltip(guiGraphics, mouseX, mouseY);
            if (!hoveredVirtualStack.isEmpty()) {
                guiGraphics.renderTooltip(this.font, hoveredVirtualStack, mouseX, mouseY);
            }
        } else if (!hoveredVirtualStack.isEmpty()) {
            // The tooltip goes to z 700 so it sits above both the overlay and its buttons.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 700);
            guiGraphics.renderTooltip(this.font, hoveredVirtualStack, mouseX, mouseY);
            guiGraphics.pose().popPose();
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // Everything is drawn in absolute screen coordinates from the panel's top-left corner.
        int x = this.leftPos;
        int y = this.topPos;
        drawBase(guiGraphics, x, y);

        // Trade panel center: cost -> arrow -> output.
        drawSlot(guiGraphics, x + 136, y + 41);
        // The arrow sits between the cost slot at x 136 and the output slot at x 220.
        drawMainTradeArrow(guiGraphics, x + 176, y + 43);
        drawSlot(guiGraphics, x + 220, y + 41);
        renderSelectedTradeCost(guiGraphics, mouseX, mouseY, x, y);

        // Player inventory and hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(guiGraphics, x + 108 + col * 18, y + 84 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(guiGraphics, x + 108 + col * 18, y + 142);
        }

        // Rows and scroll bar are drawn last so they sit over the dark list panel filled by
        // drawBase.
        renderTradeRows(guiGraphics, mouseX, mouseY);
        renderScrollBar(guiGraphics);
    }

    /**
     * Lays out the frame as a raised grey panel with a light top-left and dark bottom-right edge.
     * A dark list panel spans x 3..101, followed by a divider line, then three inset panels on the
     * right for the header, the trade area and the inventory.
     */
    private void drawBase(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFFC6C6C6);
        g.fill(x, y, x + this.imageWidth, y + 1, 0xFFFFFFFF);
        g.fill(x, y, x + 1, y + this.imageHeight, 0xFFFFFFFF);
        g.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, 0xFF555555);
        g.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, 0xFF555555);

        g.fill(x + 3, y + 14, x + 101, y + 160, 0xFF2E2E2E);
        g.fill(x + 4, y + 15, x + 100, y + 159, 0xFF3A3A3A);

        g.fill(x + 102, y, x + 103, y + this.imageHeight, 0xFF555555);
        g.fill(x + 103, y, x + 104, y + this.imageHeight, 0xFFE0E0E0);

        drawInsetPanel(g, x + 106, y + 4, 166, 24);
        drawInsetPanel(g, x + 106, y + 31, 166, 39);
        drawInsetPanel(g, x + 106, y + 79, 166, 82);
    }

    /**
     * The dark top/left and white bottom/right edges reverse the raised look of drawBase, so the
     * panel appears sunken.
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

    /**
     * A trade counts as out of stock once stock reaches maxStock; in that case the arrow is drawn
     * in duller greys with a red X over it. An empty or out-of-range selection gets the normal
     * white arrow.
     */
    private void drawMainTradeArrow(GuiGraphics g, int x, int y) {
        boolean outOfStock = false;
        if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && menu.activeTrades[selectedTrade] != null) {
            DevTradeMenu.TradeDef trade = menu.activeTrades[selectedTrade];
            outOfStock = trade.stock >= trade.maxStock;
        }
        if (outOfStock) {
            drawRightArrowLarge(g, x, y, 0xFFE6E6E6, 0xFF9A9A9A);
            drawBrightX(g, x + 6, y + 2, 19, 17);
        } else {
            drawRightArrowLarge(g, x, y, 0xFFFFFFFF, 0xFFB8B8B8);
        }
    }

    /**
     * Draws the selected trade's cost item one pixel inside the centre cost slot at x 136, y 41.
     * The stack is built with count 1, so the real cost amount comes from costCount and is drawn
     * as overlay text. Hovering the 16x16 item area sets it as the virtual tooltip.
     */
    private void renderSelectedTradeCost(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        if (selectedTrade >= 0 && selectedTrade < TOTAL_TRADES && menu.activeTrades[selectedTrade] != null) {
            DevTradeMenu.TradeDef trade = menu.activeTrades[selectedTrade];
            ItemStack fakeCost = new ItemStack(trade.costItem);
            guiGraphics.renderItem(fakeCost, x + 137, y + 42);
            drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), x + 137, y + 42, 0.76F);
            if (mouseX >= x + 137 && mouseX < x + 153 && mouseY >= y + 42 && mouseY < y + 58)
                hoveredVirtualStack = fakeCost;
        }
    }

    /**
     * Draws a 3x3 grid of 8-pixel cells at a 9-pixel pitch, shaded lighter on the top row, and
     * fills each with a half-scale item. For example, index 5 is row 1, column 2, at baseX+18,
     * baseY+9. Nothing is drawn when the preview array is null or empty.
     */
    private void renderDevKSkillPreview(GuiGraphics guiGraphics, int mouseX, int mouseY, int x, int y) {
        if (menu.devkPreviewSkillItems == null || menu.devkPreviewSkillItems.length == 0) return;
        int baseX = x + 108;
        int baseY = y + 34;
        int cell = 9;

        guiGraphics.fill(baseX - 2, baseY - 2, baseX + 29, baseY + 29, 0xFF555555);
        guiGraphics.fill(baseX - 1, baseY - 1, baseX + 28, baseY + 28, 0xFFC6C6C6);

        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            int px = baseX + col * cell;
            int py = baseY + row * cell;
            guiGraphics.fill(px, py, px + 8, py + 8, row == 0 ? 0xFFEFEFEF : row == 1 ? 0xFFDADADA : 0xFFC6C6C6);
            guiGraphics.fill(px, py, px + 8, py + 1, 0xFFFFFFFF);
            guiGraphics.fill(px, py, px + 1, py + 8, 0xFFFFFFFF);
            guiGraphics.fill(px + 7, py, px + 8, py + 8, 0xFF666666);
            guiGraphics.fill(px, py + 7, px + 8, py + 8, 0xFF666666);

            if (i < menu.devkPreviewSkillItems.length && menu.devkPreviewSkillItems[i] != null) {
                ItemStack stack = new ItemStack(menu.devkPreviewSkillItems[i]);
                if (!stack.isEmpty()) {
                    guiGraphics.pose().pushPose();
                    // Translating to the cell and scaling by 0.5 shrinks the 16-pixel item render
                    // to fit the 8-pixel cell; z 100 keeps it above the cell fill.
                    guiGraphics.pose().translate(px, py, 100);
                    guiGraphics.pose().scale(0.5F, 0.5F, 1.0F);
                    guiGraphics.renderItem(stack, 0, 0);
                    guiGraphics.pose().popPose();
                    if (mouseX >= px && mouseX < px + 8 && mouseY >= py && mouseY < py + 8)
                        hoveredVirtualStack = stack;
                }
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, "Trades", 7, 6, 4210752, false);
        // The displayed level is clamped to at least 1, so a level of 0 from the menu still reads
        // Lv1.
        guiGraphics.drawString(this.font, "DevK Lv" + Math.max(1, menu.getDevkLevel()), 112, 8, 4210752, false);

        // Milliseconds until the menu's reset time, clamped at zero so the label stops at 00:00:00
        // instead of going negative; for example, 3,725,000 ms gives h=1, m=2, s=5, shown as
        // Reset: 01:02:05.
        long timeLeft = menu.resetTime - System.currentTimeMillis();
        if (timeLeft < 0)
            timeLeft = 0;
        long h = timeLeft / 3600000;
        long m = (timeLeft % 3600000) / 60000;
        long s = (timeLeft % 60000) / 1000;
        String timerText = String.format("Reset: %02d:%02d:%02d", h, m, s);
        guiGraphics.drawString(this.font, timerText, 112, 19, 0xFF5555, false);
    }

    @Override
    public void init() {
        // super.init computes leftPos/topPos, and every button below is placed from them, so the
        // buttons must be built after this call.
        super.init();

        // Opens the overlay by showing the two overlay buttons; the buttons stay registered as
        // widgets the whole time and only their visibility changes.
        this.addRenderableWidget(Button.builder(Component.literal("FIGHT"), e -> {
            showChallengeConfirm = true;
            if (challengeStartButton != null)
                challengeStartButton.visible = true;
            if (challengeCloseButton != null)
                challengeCloseButton.visible = true;
        }).bounds(this.leftPos + 200, this.topPos + 5, 70, 20).build());

        // Sends the challenge request through the container button channel, then closes the
        // overlay whether or not the client had a game mode to send with.
        challengeStartButton = Button.builder(Component.literal("FIGHT NOW"), e -> {
            if (this.minecraft != null && this.minecraft.gameMode != null)
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, BUTTON_CHALLENGE);
            hideChallengeConfirm();
        }).bounds(this.leftPos + 91, this.topPos + 104, 94, 20).build();
        challengeStartButton.visible = false;
        this.addRenderableWidget(challengeStartButton);

        challengeCloseButton = Button.builder(Component.literal("X"), e -> hideChallengeConfirm())
                .bounds(this.leftPos + 214, this.topPos + 20, 14, 14).build();
        challengeCloseButton.visible = false;
        this.addRenderableWidget(challengeCloseButton);
    }

    /**
     * Only path that closes the overlay; it is used by both overlay buttons and by Escape in
     * keyPressed.
     */
    private void hideChallengeConfirm() {
        showChallengeConfirm = false;
        if (challengeStartButton != null)
            challengeStartButton.visible = false;
        if (challengeCloseButton != null)
            challengeCloseButton.visible = false;
    }

    /**
     * Draws a framed 188x116 dialog at panel offset (44, 18) with a centred level title and three
     * phase headings. Below them sit nine 16-pixel icon boxes, three per phase. Icon i goes to
     * startX + (i/3)*54 + (i%3)*16, so i=4 (phase 2, second icon) lands at startX+70.
     */
    private void renderChallengeConfirm(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int ox = this.leftPos + 44;
        int oy = this.topPos + 18;
        int w = 188;
        int h = 116;

        guiGraphics.fill(ox - 4, oy - 4, ox + w + 4, oy + h + 4, 0xFF000000);
        guiGraphics.fill(ox - 2, oy - 2, ox + w + 2, oy + h + 2, 0xFF1A1A1A);
        guiGraphics.fill(ox, oy, ox + w, oy + h, 0xFF2B2B2B);
        guiGraphics.fill(ox + 2, oy + 2, ox + w - 2, oy + h - 2, 0xFF3D3D3D);
        guiGraphics.fill(ox + 4, oy + 4, ox + w - 4, oy + h - 4, 0xFF202020);
        guiGraphics.fill(ox, oy, ox + w, oy + 1, 0xFF8A8A8A);
        guiGraphics.fill(ox, oy, ox + 1, oy + h, 0xFF8A8A8A);
        guiGraphics.fill(ox + w - 1, oy, ox + w, oy + h, 0xFF050505);
        guiGraphics.fill(ox, oy + h - 1, ox + w, oy + h, 0xFF050505);

        String title = "Developer K Level " + Math.max(1, menu.getDevkLevel());
        guiGraphics.drawString(this.font, title, ox + (w - this.font.width(title)) / 2, oy + 10, 0xFFFFFFFF, false);

        guiGraphics.drawString(this.font, "Phase 1", ox + 18, oy + 31, 0xFFE6E6E6, false);
        guiGraphics.drawString(this.font, "Phase 2", ox + 72, oy + 31, 0xFFE6E6E6, false);
        guiGraphics.drawString(this.font, "Phase 3", ox + 126, oy + 31, 0xFFE6E6E6, false);

        int startX = ox + 12;
        int iconY = oy + 47;
        int gapPhase = 54;
        int gapIcon = 16;

        for (int i = 0; i < 9; i++) {
            int phase = i / 3;
            int col = i % 3;
            int px = startX + phase * gapPhase + col * gapIcon;
            int py = iconY;
            guiGraphics.fill(px - 1, py - 1, px + 17, py + 17, 0xFF000000);
            guiGraphics.fill(px, py, px + 16, py + 16, 0xFF121212);
            guiGraphics.fill(px, py, px + 16, py + 1, 0xFF6A6A6A);
            guiGraphics.fill(px, py, px + 1, py + 16, 0xFF6A6A6A);
            guiGraphics.fill(px + 15, py, px + 16, py + 16, 0xFF050505);
            guiGraphics.fill(px, py + 15, px + 16, py + 16, 0xFF050505);

            // Missing entries, a null array or an index beyond its length yield no icon, so the
            // slot keeps just its empty frame.
            Item item = menu.devkPreviewSkillItems != null && i < menu.devkPreviewSkillItems.length ? menu.devkPreviewSkillItems[i] : null;
            if (item != null) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
                // Items whose registry path is air are skipped, so an empty entry shows an empty
                // frame rather than a missing texture.
                if (itemId != null && !"air".equals(itemId.getPath())) {
                    ResourceLocation skillTex = skillTextureForItem(itemId);
                    // Blits the whole 16x16 texture at 1:1, with UV 0,0 and texture size 16x16.
                    guiGraphics.blit(skillTex, px, py, 0.0F, 0.0F, 16, 16, 16, 16);
                    if (mouseX >= px && mouseX < px + 16 && mouseY >= py && mouseY < py + 16)
                        hoveredVirtualStack = new ItemStack(item);
                }
            }
        }
    }

    /**
     * Maps an item id to its skill texture in the same namespace. Most items use their own path
     * plus _skill, but the listed items use differently named textures; for example, sith_armor
     * maps to textures/item/sith_costume_skill.png. Two item paths share the
     * zhuge_liang_lute_skill texture.
     */
    private ResourceLocation skillTextureForItem(ResourceLocation itemId) {
        String skillPath;
        switch (itemId.getPath()) {
            case "ice_man_circlet" -> skillPath = "ice_man_circlet_skill";
            case "sith_armor" -> skillPath = "sith_costume_skill";
            case "bubble_armor" -> skillPath = "bubble_costume_skill";
            case "fenrir_armor" -> skillPath = "fenrir_costume_skill";
            case "medic_helm" -> skillPath = "medic_helm_skill";
            case "magnet_helm" -> skillPath = "magnet_helmet_skill";
            case "zhugeliang_fan", "zhunge_liang_lute" -> skillPath = "zhuge_liang_lute_skill";
            default -> skillPath = itemId.getPath() + "_skill";
        }
        return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "textures/item/" + skillPath + ".png");
    }

    private void renderTradeRows(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int row = 0; row < VISIBLE_TRADES; row++) {
            // Row r shows trade scrollOff + r; the loop stops at the first null or out-of-range
            // entry, so no trade after a gap is drawn.
            int tradeId = scrollOff + row;
            if (tradeId >= TOTAL_TRADES || menu.activeTrades[tradeId] == null)
                break;

            int rx = this.leftPos + TRADE_X;
            int ry = this.topPos + TRADE_Y + row * TRADE_H;
            DevTradeMenu.TradeDef trade = menu.activeTrades[tradeId];
            boolean unlocked = menu.isTradeUnlocked(tradeId);
            // Selection is read from the menu instead of the local field, so the highlight follows
            // the menu's state.
            boolean selected = tradeId == menu.getSelectedTrade();
            boolean hovered = mouseX >= rx && mouseX < rx + TRADE_W && mouseY >= ry && mouseY < ry + TRADE_H;
            boolean soldOut = trade.stock >= trade.maxStock;

            drawDevTradeBar(guiGraphics, rx, ry, selected, hovered, soldOut, unlocked);

            ItemStack costStack = new ItemStack(trade.costItem);
            // Forced to count 1 so renderItem draws no vanilla count; the trade's own amount is
            // drawn as smaller outlined text instead.
            costStack.setCount(1);
            guiGraphics.renderItem(costStack, rx + 10, ry + 2);
            drawCountSmallBold(guiGraphics, String.valueOf(trade.costCount), rx + 10, ry + 2, 0.72F);

            // Locked rows show a padlock with the unlock level in the arrow's place. Unlocked rows
            // show a red X when sold out and a small arrow otherwise.
            if (unlocked) {
                if (soldOut)
                    drawBarOutOfStockX(guiGraphics, rx + 40, ry + 5);
                else
                    drawRightArrowSmall(guiGraphics, rx + 39, ry + 6, 0xFFFFFFFF, 0xFF9A9A9A);
            } else {
                drawLockIcon(guiGraphics, rx + 44, ry + 3, trade.unlockLevel);
            }

            ItemStack outStack = new ItemStack(trade.resultItem);
            outStack.setCount(1);
            guiGraphics.renderItem(outStack, rx + 62, ry + 2);
            // If the decorator draws a gear-level label for the output, the result count is not
            // drawn, so the two labels never overlap.
            if (!GearUpgradeDecorator.renderGearLevelTextIfNeeded(guiGraphics, this.font, outStack, rx + 62, ry + 2))
                drawCountSmallBold(guiGraphics, String.valueOf(trade.resultCount), rx + 62, ry + 2, 0.72F);

            // Both hit boxes match the 16x16 item areas. The output check runs second, but the two
            // areas do not overlap, so at most one of them applies.
            if (mouseX >= rx + 10 && mouseX < rx + 26 && mouseY >= ry + 2 && mouseY < ry + 18)
                hoveredVirtualStack = new ItemStack(trade.costItem);
            if (mouseX >= rx + 62 && mouseX < rx + 78 && mouseY >= ry + 2 && mouseY < ry + 18)
                hoveredVirtualStack = new ItemStack(trade.resultItem);
        }
    }

    /**
     * Picks the fill colour by precedence: locked beats sold out, which beats selected, which
     * beats hovered. A selected row that is sold out therefore shows the sold-out grey. Locked and
     * sold-out rows then get a translucent dark wash over the bevel.
     */
    private void drawDevTradeBar(GuiGraphics g, int x, int y, boolean selected, boolean hovered, boolean soldOut, boolean unlocked) {
        int innerColor;
        if (!unlocked)
            innerColor = 0xFF4D4D4D;
        else if (soldOut)
            innerColor = 0xFF777777;
        else if (selected)
            innerColor = 0xFFEFE6A4;
        else if (hovered)
            innerColor = 0xFFC8C8C8;
        else
            innerColor = 0xFFA0A0A0;

        g.fill(x, y, x + TRADE_W, y + TRADE_H, 0xFF000000);
        g.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, innerColor);

        g.fill(x + 1, y + 1, x + TRADE_W - 1, y + 2, 0xFFE1E1E1);
        g.fill(x + 1, y + 1, x + 2, y + TRADE_H - 1, 0xFFE1E1E1);
        g.fill(x + 1, y + TRADE_H - 2, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);
        g.fill(x + TRADE_W - 2, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0xFF565656);

        if (!unlocked)
            g.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0x66222222);
        else if (soldOut)
            g.fill(x + 1, y + 1, x + TRADE_W - 1, y + TRADE_H - 1, 0x66000000);
    }

    /**
     * Draws a small padlock centred on cx with its level label underneath. The label is drawn at
     * half scale and offset by minus half its unscaled width, which after scaling centres it on
     * cx.
     */
    private void drawLockIcon(GuiGraphics guiGraphics, int cx, int y, int unlockLevel) {
        guiGraphics.fill(cx - 2, y, cx + 2, y + 2, 0xFFDCDCDC);
        guiGraphics.fill(cx - 1, y + 1, cx + 1, y + 2, 0xFF666666);
        guiGraphics.fill(cx - 3, y + 2, cx + 3, y + 8, 0xFFDCDCDC);
        guiGraphics.fill(cx - 2, y + 3, cx + 2, y + 7, 0xFF7A7A7A);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(cx, y + 9, 0);
        guiGraphics.pose().scale(0.5F, 0.5F, 1.0F);
        String lockStr = "Lv" + unlockLevel;
        guiGraphics.drawString(this.font, lockStr, -this.font.width(lockStr) / 2, 0, 0xFFFFFFFF, false);
        guiGraphics.pose().popPose();
    }

    /**
     * Shadow pixels are drawn first, offset one pixel right and down, and the coloured arrow is
     * drawn over them, leaving a drop shadow along the lower-right edges.
     */
    private void drawRightArrowSmall(GuiGraphics g, int x, int y, int color, int shadow) {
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

    /**
     * Larger version of the same arrow, built from 2-pixel steps, spanning about 30x21 pixels with
     * the same one-pixel shadow offset.
     */
    private void drawRightArrowLarge(GuiGraphics g, int x, int y, int color, int shadow) {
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

    /**
     * Draws a 12x10 red X: dark outline blocks first, then narrower red strokes along both
     * diagonals, then two single-pixel highlights near the top ends.
     */
    private void drawBarOutOfStockX(GuiGraphics g, int x, int y) {
        int outline = 0xFF300000;
        int red = 0xFFE42512;
        int highlight = 0xFFFF6A4D;

        g.fill(x + 0, y + 0, x + 3, y + 2, outline);
        g.fill(x + 2, y + 2, x + 5, y + 4, outline);
        g.fill(x + 4, y + 4, x + 8, y + 6, outline);
        g.fill(x + 7, y + 6, x + 10, y + 8, outline);
        g.fill(x + 9, y + 8, x + 12, y + 10, outline);
        g.fill(x + 9, y + 0, x + 12, y + 2, outline);
        g.fill(x + 7, y + 2, x + 10, y + 4, outline);
        g.fill(x + 4, y + 4, x + 8, y + 6, outline);
        g.fill(x + 2, y + 6, x + 5, y + 8, outline);
        g.fill(x + 0, y + 8, x + 3, y + 10, outline);

        g.fill(x + 1, y + 0, x + 3, y + 2, red);
        g.fill(x + 3, y + 2, x + 5, y + 4, red);
        g.fill(x + 5, y + 4, x + 7, y + 6, red);
        g.fill(x + 7, y + 6, x + 9, y + 8, red);
        g.fill(x + 9, y + 8, x + 11, y + 10, red);
        g.fill(x + 9, y + 0, x + 11, y + 2, red);
        g.fill(x + 7, y + 2, x + 9, y + 4, red);
        g.fill(x + 5, y + 4, x + 7, y + 6, red);
        g.fill(x + 3, y + 6, x + 5, y + 8, red);
        g.fill(x + 1, y + 8, x + 3, y + 10, red);

        g.fill(x + 2, y + 1, x + 3, y + 2, highlight);
        g.fill(x + 9, y + 1, x + 10, y + 2, highlight);
    }

    /**
     * Draws two diagonals over steps = min(w, h) rows, one running down-right from (x, y) and one
     * running down-left from x+w-2. Each step first lays a 3x2 dark block, then a 1-pixel red core
     * for the inner steps, then a light pixel every third step. With w=19 and h=17 there are 17
     * steps, and highlights fall at i = 2, 5, 8, 11, 14.
     */
    private void drawBrightX(GuiGraphics g, int x, int y, int w, int h) {
        int outline = 0xFF3A0200;
        int red = 0xFFE32612;
        int light = 0xFFFF6B4D;
        int steps = Math.min(w, h);

        for (int i = 0; i < steps; i++) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            g.fill(x1 - 1, y1, x1 + 2, y1 + 2, outline);
            g.fill(x2 - 1, y1, x2 + 2, y1 + 2, outline);
        }

        for (int i = 1; i < steps - 1; i++) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            g.fill(x1, y1, x1 + 1, y1 + 1, red);
            g.fill(x2, y1, x2 + 1, y1 + 1, red);
        }

        for (int i = 2; i < steps - 2; i += 3) {
            int x1 = x + i;
            int y1 = y + i;
            int x2 = x + w - i - 2;
            g.fill(x1, y1, x1 + 1, y1 + 1, light);
            g.fill(x2, y1, x2 + 1, y1 + 1, light);
        }
    }

    /**
     * Right-aligns count text to the item's right edge: textX = itemX + 17 - width*scale. A
     * 12-pixel string at scale 0.72 starts at itemX + 8.36. Five black copies offset by one pixel
     * form an outline under the white text, and z 300 keeps the text above the item render.
     */
    private void drawCountSmallBold(GuiGraphics g, String text, int itemX, int itemY, float scale) {
        if (text == null || text.isEmpty())
            return;
        g.pose().pushPose();
        int rawWidth = this.font.width(text);
        float scaledWidth = rawWidth * scale;
        float textX = itemX + 17.0F - scaledWidth;
        float textY = itemY + 9.5F;
        g.pose().translate(textX, textY, 300.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(this.font, text, -1, 0, 0xFF000000, false);
        g.drawString(this.font, text, 1, 0, 0xFF000000, false);
        g.drawString(this.font, text, 0, -1, 0xFF000000, false);
        g.drawString(this.font, text, 0, 1, 0xFF000000, false);
        g.drawString(this.font, text, 1, 1, 0xFF000000, false);
        g.drawString(this.font, text, 0, 0, 0xFFFFFFFF, false);
        g.pose().popPose();
    }

    private void renderScrollBar(GuiGraphics guiGraphics) {
        int sx = this.leftPos + SCROLL_X;
        int sy = this.topPos + SCROLL_Y;
        guiGraphics.fill(sx, sy, sx + 6, sy + SCROLL_H, 0xFF4A4A4A);
        guiGraphics.fill(sx + 1, sy + 1, sx + 5, sy + SCROLL_H - 1, 0xFFC0C0C0);

        // maxScroll is at least 1 so the division cannot be by zero. With 14 trades and 7 visible
        // rows, thumbH = max(16, 139*7/14) = 69 and thumbY = sy + 70*scrollOff/7, so each scroll
        // step moves the thumb 10 pixels and offset 7 puts its bottom on the track end.
        int maxScroll = Math.max(1, TOTAL_TRADES - VISIBLE_TRADES);
        int thumbH = Math.max(16, SCROLL_H * VISIBLE_TRADES / Math.max(1, TOTAL_TRADES));
        int thumbY = sy + (SCROLL_H - thumbH) * scrollOff / maxScroll;
        guiGraphics.fill(sx + 1, thumbY, sx + 5, thumbY + thumbH, 0xFF6D6D6D);
        guiGraphics.fill(sx + 2, thumbY + 1, sx + 4, thumbY + thumbH - 1, 0xFFD7D7D7);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the overlay is open, its two buttons get the first chance at a click, and every
        // other click is consumed so nothing underneath reacts.
        if (showChallengeConfirm) {
            if (challengeCloseButton != null && challengeCloseButton.visible && challengeCloseButton.mouseClicked(mouseX, mouseY, button))
                return true;
            if (challengeStartButton != null && challengeStartButton.visible && challengeStartButton.mouseClicked(mouseX, mouseY, button))
                return true;
            return true;
        }

        // Only left clicks inside the seven-row list area count. The row comes from integer
        // division of the y offset; for example, with scrollOff 3 and a click 41 pixels below the
        // list top, 41/20 = 2, which selects trade 5.
        if (button == 0 && mouseX >= this.leftPos + TRADE_X && mouseX < this.leftPos + TRADE_X + TRADE_W
                && mouseY >= this.topPos + TRADE_Y && mouseY < this.topPos + TRADE_Y + TRADE_H * VISIBLE_TRADES) {
            int tradeId = scrollOff + ((int) mouseY - (this.topPos + TRADE_Y)) / TRADE_H;
            // Locked, sold-out or empty rows fall through to the default handling, so they cannot
            // be selected.
            if (tradeId >= 0 && tradeId < TOTAL_TRADES && menu.activeTrades[tradeId] != null && menu.isTradeUnlocked(tradeId)
                    && menu.activeTrades[tradeId].stock < menu.activeTrades[tradeId].maxStock) {
                // Set locally for immediate feedback, but render replaces it with the menu's value
                // on the next frame.
                selectedTrade = tradeId;
                if (this.minecraft != null && this.minecraft.gameMode != null)
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SELECT_BUTTON_OFFSET + tradeId);
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (showChallengeConfirm)
            return true;

        // Scrolling anywhere over the left 101 pixels of the panel, which covers the list and its
        // scroll bar, moves the list by one row per notch. Wheel-down (negative scrollY) advances
        // the list, and the offset is clamped to 0..7.
        if (mouseX >= this.leftPos && mouseX < this.leftPos + 101 && mouseY >= this.topPos && mouseY < this.topPos + this.imageHeight) {
            int maxScroll = Math.max(0, TOTAL_TRADES - VISIBLE_TRADES);
            if (scrollY < 0) {
                scrollOff = Math.min(maxScroll, scrollOff + 1);
            } else if (scrollY > 0) {
                scrollOff = Math.max(0, scrollOff - 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // All keys are consumed while the overlay is open, so keys such as the inventory key
        // cannot close the screen behind it.
        if (showChallengeConfirm) {
            // Escape closes the confirmation overlay instead of the screen.
            if (keyCode == 256)
                hideChallengeConfirm();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void updateMenuState(int elementType, String name, Object elementState) {
        menuStateUpdateActive = true;
        menuStateUpdateActive = false;
    }
}
