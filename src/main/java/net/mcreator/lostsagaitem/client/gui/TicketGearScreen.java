/*
 * Shows a client screen for picking one item from the menu's list of choices, drawn as a 10-column
 * grid of item frames in a clipped, scrollable area that a search box filters. The filtered list
 * holds indices into the menu's choices, and rendering, hover tests, clicks and scrolling all read
 * it, so it is rebuilt whenever the search text may have changed. Clicking a frame only stores
 * selectedIndex on the client. The Choose button sends that index to the server as an inventory
 * button click. init must run first, because it positions the panel and creates the search box
 * that the filter reads.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.TicketGearMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TicketGearScreen extends AbstractContainerScreen<TicketGearMenu> implements LostSagaItemModScreens.ScreenAccessor {
	private static final int PANEL_W = 336;
	private static final int PANEL_H = 206;
	private static final int FRAME_W = 24;
	private static final int FRAME_H = 24;
	private static final int COL_GAP = 4;
	/**
	 * The row pitch is 24 + 4 + 1 = 29 pixels, while the column pitch (FRAME_W + COL_GAP) is 28.
	 */
	private static final int ROW_H = FRAME_H + COL_GAP + 1;
	private static final int COLS = 10;
	private static final int VIEW_ROWS = 4;
	private static final int SEARCH_W = 90;
	private static final int SEARCH_H = 14;
	/**
	 * Four rows of 29 pixels give a 116-pixel visible area, which bounds the scissor, the hover
	 * tests and the scroll bar.
	 */
	private static final int VIEW_H = VIEW_ROWS * ROW_H;
	private static final int OKE_W = 70;
	private static final int OKE_H = 18;
	private static final int CLOSE_SIZE = 14;

	private final Player entity;
	/**
	 * Holds an index into menu.getChoices(), not a grid position; -1 means nothing is selected.
	 */
	private int selectedIndex = -1;
	/**
	 * Counts pixels scrolled down; it is clamped to 0..maxScroll() before drawing and on every
	 * wheel step.
	 */
	private int scrollOffset = 0;
	private EditBox searchBox;
	private String cachedFilter = "";
	/**
	 * Holds the indices of non-empty choices that match the filter, in their menu order; a
	 * position in this list decides the grid cell.
	 */
	private final List<Integer> filteredChoiceIndices = new ArrayList<>();

	public TicketGearScreen(TicketGearMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		// The player may be null, so each sound call checks it first.
		this.entity = container.entity;
		this.imageWidth = PANEL_W;
		this.imageHeight = PANEL_H;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
	}

	@Override
	public void init() {
		super.init();
		// searchX() and searchY() depend on leftPos and topPos, so these must be set before the
		// EditBox is built.
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2;
		this.searchBox = new EditBox(this.font, searchX(), searchY(), SEARCH_W, SEARCH_H, Component.literal("Search..."));
		this.searchBox.setHint(Component.literal("§8Search..."));
		this.searchBox.setBordered(true);
		this.searchBox.setMaxLength(48);
		this.addRenderableWidget(this.searchBox);
		// Forces a rebuild because a re-init keeps the cached filter and the old non-empty list,
		// which would otherwise skip the refresh.
		rebuildFilteredChoices(true);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		this.renderBackground(g, mouseX, mouseY, partialTicks);
		super.render(g, mouseX, mouseY, partialTicks);
		// The close button is drawn after super.render so it sits on top, and the tooltips come
		// last so they cover everything; an item tooltip takes priority over the Close tooltip.
		renderCloseButton(g, mouseX, mouseY);
		this.renderTooltip(g, mouseX, mouseY);
		int hovered = hoveredChoice(mouseX, mouseY);
		if (hovered >= 0) {
			ItemStack stack = this.menu.getChoiceStack(hovered);
			if (!stack.isEmpty())
				g.renderTooltip(this.font, stack, mouseX, mouseY);
		} else if (isMouseOverClose(mouseX, mouseY))
			g.renderTooltip(this.font, Component.literal("Close"), mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		int screenW = this.minecraft.getWindow().getGuiScaledWidth();
		int screenH = this.minecraft.getWindow().getGuiScaledHeight();
		// Dims the whole window with translucent black behind the panel.
		g.fill(0, 0, screenW, screenH, 0xAA000000);
		drawPanel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
		g.fill(this.leftPos + 16, this.topPos + 36, this.leftPos + this.imageWidth - 16, this.topPos + this.imageHeight - 44, 0xFF000000);
		g.drawCenteredString(this.font, "Ticket Gear", this.leftPos + this.imageWidth / 2, this.topPos + 12, 0xFFFFDD66);
		renderChoiceArea(g, mouseX, mouseY);
		renderScrollHint(g);
		renderChooseButton(g, mouseX, mouseY);
		RenderSystem.disableBlend();
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	private void renderChoiceArea(GuiGraphics g, int mouseX, int mouseY) {
		int areaX = choiceAreaX();
		int areaY = choiceAreaY();
		int areaW = choiceAreaW();
		int areaH = VIEW_H;
		drawInset(g, areaX - 2, areaY - 2, areaW + 4, areaH + 4, 0xFF000000);
		// The list is rebuilt before clamping because a narrower filter can shrink the content,
		// leaving the old offset beyond the new maximum.
		rebuildFilteredChoices(false);
		scrollOffset = clamp(scrollOffset, 0, maxScroll());
		g.enableScissor(areaX, areaY, areaX + areaW, areaY + areaH);
		for (int visible = 0; visible < filteredChoiceIndices.size(); visible++) {
			int i = filteredChoiceIndices.get(visible);
			// The visible position is used, not the choice index, so matches stay packed with no
			// gaps left by filtered-out items.
			int[] pos = choicePosition(visible);
			int x = pos[0];
			int y = pos[1] - scrollOffset;
			// Skips frames wholly outside the area; at scrollOffset 29, row 0 sits at areaY - 29
			// with its bottom at areaY - 5, so it is skipped, and the scissor clips partial
			// frames.
			if (y + FRAME_H < areaY || y > areaY + areaH)
				continue;
			renderChoiceFrame(g, i, x, y, mouseX, mouseY);
		}
		g.disableScissor();
	}

	private void renderChoiceFrame(GuiGraphics g, int index, int x, int y, int mouseX, int mouseY) {
		boolean selected = index == this.selectedIndex;
		boolean hovered = isHover(mouseX, mouseY, x, y, FRAME_W, FRAME_H);
		int border = selected ? 0xFFFFFF66 : hovered ? 0xFFEAD77B : 0xFF666666;
		int body = selected ? 0xFFFFD94A : hovered ? 0xFF474747 : 0xFF252525;
		g.fill(x, y, x + FRAME_W, y + FRAME_H, border);
		g.fill(x + 2, y + 2, x + FRAME_W - 2, y + FRAME_H - 2, body);
		g.fill(x + 3, y + 3, x + FRAME_W - 3, y + FRAME_H - 3, 0xFF101010);
		ItemStack stack = this.menu.getChoiceStack(index);
		if (!stack.isEmpty()) {
			g.pose().pushPose();
			// z 100 lifts the item above the frame fills, and the offset of 4 centres a 16-pixel
			// item in a 24-pixel frame.
			g.pose().translate(x + 4, y + 4, 100.0F);
			g.renderItem(stack, 0, 0);
			g.pose().popPose();
		}
	}

	private void renderScrollHint(GuiGraphics g) {
		if (maxScroll() <= 0)
			return;
		int x = choiceAreaX() + choiceAreaW() + 6;
		int y = choiceAreaY();
		int h = VIEW_H;
		g.fill(x, y, x + 5, y + h, 0xFF444444);
		// The thumb height scales with the visible share, with a minimum of 18. For example, 50
		// choices give 5 rows and 140 pixels of content, so maxScroll is 24 and the thumb is 116 *
		// 116 / 140 = 96; at offset 24 the thumb sits at y + 20.
		int thumbH = Math.max(18, h * h / Math.max(h, totalContentHeight()));
		int thumbY = y + (h - thumbH) * scrollOffset / Math.max(1, maxScroll());
		g.fill(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFFFFD94A);
	}

	private void renderChooseButton(GuiGraphics g, int mouseX, int mouseY) {
		int x = chooseX();
		int y = chooseY();
		// The button is enabled only when the selection indexes a real choice; the same test
		// guards the click.
		boolean enabled = selectedIndex >= 0 && selectedIndex < this.menu.getChoices().size();
		boolean hovered = enabled && isHover(mouseX, mouseY, x, y, OKE_W, OKE_H);
		drawButton(g, x, y, OKE_W, OKE_H, "Choose", enabled ? hovered ? 0xFFDFBC34 : 0xFFB99624 : 0xFF555555);
	}

	private void renderCloseButton(GuiGraphics g, int mouseX, int mouseY) {
		int x = closeX();
		int y = closeY();
		drawButton(g, x, y, CLOSE_SIZE, CLOSE_SIZE, "X", isMouseOverClose(mouseX, mouseY) ? 0xFFB33A3A : 0xFF7A2A2A);
	}

	private int[] choicePosition(int index) {
		int row = index / COLS;
		int col = index % COLS;
		// For example, visible position 13 gives row 1, column 3, which is x + 84, y + 29 from the
		// area origin.
		return new int[]{choiceAreaX() + col * (FRAME_W + COL_GAP), choiceAreaY() + row * ROW_H};
	}

	private int hoveredChoice(double mouseX, double mouseY) {
		// Returns -1 outside the view area so frames scrolled past the clip edge can't be hovered
		// or clicked.
		if (!isHover(mouseX, mouseY, choiceAreaX(), choiceAreaY(), choiceAreaW(), VIEW_H))
			return -1;
		rebuildFilteredChoices(false);
		for (int visible = 0; visible < filteredChoiceIndices.size(); visible++) {
			int i = filteredChoiceIndices.get(visible);
			int[] pos = choicePosition(visible);
			int x = pos[0];
			int y = pos[1] - scrollOffset;
			if (isHover(mouseX, mouseY, x, y, FRAME_W, FRAME_H))
				return i;
		}
		return -1;
	}

	private int choiceAreaX() {
		return this.leftPos + 25;
	}

	private int choiceAreaY() {
		return this.topPos + 47;
	}

	private int choiceAreaW() {
		// 10 * 24 + 9 * 4 = 276 pixels wide.
		return COLS * FRAME_W + (COLS - 1) * COL_GAP;
	}

	private int chooseX() {
		return this.leftPos + (this.imageWidth - OKE_W) / 2;
	}

	private int chooseY() {
		return this.topPos + this.imageHeight - 28;
	}

	private int closeX() {
		return this.leftPos + this.imageWidth - CLOSE_SIZE - 8;
	}

	private int closeY() {
		return this.topPos + 8;
	}

	private int searchX() {
		return this.leftPos + this.imageWidth - SEARCH_W - 30;
	}

	private int searchY() {
		return this.topPos + 14;
	}

	private int totalRows() {
		// Gives at least one row even when nothing matches, so the content height never drops
		// below one frame.
		return Math.max(1, (int) Math.ceil(filteredChoiceIndices.size() / (double) COLS));
	}

	private int totalContentHeight() {
		// Removes the 5-pixel gap after the last row; for example, 3 rows give 82 pixels, which is
		// under 116, so there is no scrolling.
		return totalRows() * ROW_H - (ROW_H - FRAME_H);
	}

	private int maxScroll() {
		rebuildFilteredChoices(false);
		return Math.max(0, totalContentHeight() - VIEW_H);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Clicks on the search box go straight to super with any button, so the EditBox gets
		// focus.
		if (this.searchBox != null && isHover(mouseX, mouseY, searchX(), searchY(), SEARCH_W, SEARCH_H))
			return super.mouseClicked(mouseX, mouseY, button);
		if (button != 0)
			return super.mouseClicked(mouseX, mouseY, button);
		if (isMouseOverClose(mouseX, mouseY)) {
			// Closes the menu through the player rather than only dropping the screen.
			this.minecraft.player.closeContainer();
			return true;
		}
		if (isHover(mouseX, mouseY, chooseX(), chooseY(), OKE_W, OKE_H)) {
			if (selectedIndex >= 0 && selectedIndex < this.menu.getChoices().size()) {
				// Sends the chosen choice index as the button id of an inventory button click for
				// this container.
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, selectedIndex);
				if (this.entity != null)
					this.entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.45F, 1.45F);
			} else if (this.entity != null) {
				this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			}
			return true;
		}
		int hovered = hoveredChoice(mouseX, mouseY);
		if (hovered >= 0) {
			this.selectedIndex = hovered;
			if (this.entity != null)
				this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.28F, 1.35F);
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (isHover(mouseX, mouseY, choiceAreaX(), choiceAreaY(), choiceAreaW(), VIEW_H)) {
			// Each wheel notch moves a fixed 26 pixels whatever the scroll amount, because signum
			// reduces it to -1, 0 or 1; a positive scrollY moves toward the top.
			scrollOffset = clamp(scrollOffset - (int) Math.signum(scrollY) * 26, 0, maxScroll());
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Escape closes the screen
		if (key == 256) {
			this.minecraft.player.closeContainer();
			return true;
		}
		// The inventory key is a letter of the search text, not a close, as in the guide book's search.
		if (this.minecraft.options.keyInventory.matches(key, scanCode)) {
			return true;
		}
		boolean handled = super.keyPressed(key, scanCode, modifiers);
		// Keys such as backspace change the text without charTyped, so the filter is refreshed
		// here too.
		rebuildFilteredChoices(false);
		return handled;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		boolean handled = super.charTyped(codePoint, modifiers);
		rebuildFilteredChoices(false);
		return handled;
	}

	private void rebuildFilteredChoices(boolean force) {
		// Matching ignores case and surrounding spaces.
		String filter = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase();
		// The early return needs a non-empty list, so a filter that matches nothing is recomputed
		// on every call.
		if (!force && filter.equals(cachedFilter) && !filteredChoiceIndices.isEmpty())
			return;
		cachedFilter = filter;
		filteredChoiceIndices.clear();
		List<Item> choices = this.menu.getChoices();
		for (int i = 0; i < choices.size(); i++) {
			ItemStack stack = this.menu.getChoiceStack(i);
			if (stack.isEmpty())
				continue;
			if (filter.isEmpty()) {
				filteredChoiceIndices.add(i);
				continue;
			}
			String name = stack.getHoverName().getString().toLowerCase();
			// Registry keys are compared with underscores turned to spaces. For example,
			// minecraft:iron_sword becomes "minecraft:iron sword", and the filter "ironsword"
			// matches through the third test once spaces are removed from both sides.
			String registry = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase().replace('_', ' ');
			if (name.contains(filter) || registry.contains(filter) || registry.replace(" ", "").contains(filter.replace(" ", "")))
				filteredChoiceIndices.add(i);
		}
		// Drops a selection that the filter hides, so Choose is disabled for items that aren't
		// shown.
		if (!filteredChoiceIndices.contains(selectedIndex))
			selectedIndex = -1;
	}

	private boolean isMouseOverClose(double mouseX, double mouseY) {
		return isHover(mouseX, mouseY, closeX(), closeY(), CLOSE_SIZE, CLOSE_SIZE);
	}

	private boolean isHover(double mx, double my, int x, int y, int w, int h) {
		// The left and top edges are inclusive and the right and bottom edges exclusive, so
		// adjacent rectangles never both match one point.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF050505);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xFF000000);
	}

	private void drawInset(GuiGraphics g, int x, int y, int w, int h, int color) {
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
	}

	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		if (!text.isBlank())
			g.drawCenteredString(this.font, this.font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
	}
}
