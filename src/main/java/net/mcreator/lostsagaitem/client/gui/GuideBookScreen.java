/*
 * Draws a scaled two-page guide book over a container menu. The left page holds a searchable,
 * collapsible list of topics and the right page shows the selected topic, which can scroll. The
 * topic tree is built once per screen from static text and item references. A page mixes wrapped
 * text, inline icons written as @ words, a rotating showcase icon and crafting grids looked up in
 * the world's recipe manager. Each frame recomputes scale and offset, then draws in unscaled
 * 640×400 book coordinates, and mouse input is mapped back into that space with toLocalX/toLocalY.
 * Draw helpers record the stack under the cursor in hoveredStack, which render turns into a
 * tooltip after drawing.
 */
package net.mcreator.lostsagaitem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.lostsagaitem.GearChestHandler;
import net.mcreator.lostsagaitem.MedalChestHandler;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.mcreator.lostsagaitem.init.LostSagaItemModScreens;
import net.mcreator.lostsagaitem.world.inventory.GuideBookMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Screen for GuideBookMenu. The menu supplies the world, position and player. All guide content,
 * layout and input handling live in this class.
 */
public class GuideBookScreen extends AbstractContainerScreen<GuideBookMenu> implements LostSagaItemModScreens.ScreenAccessor {

	/**
	 * The whole texture is stretched over the 640×400 book area, because blit receives
	 * BOOK_W/BOOK_H as both the drawn size and the texture size.
	 */
	private static final ResourceLocation BOOK_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/screens/bookbg.png");
	private static final ResourceLocation CRAFTING_TABLE_TEXTURE = ResourceLocation.parse("minecraft:textures/gui/container/crafting_table.png");
	/**
	 * Vanilla slot sprite, drawn at whatever size drawVanillaSlot is given: 18 px for grid cells,
	 * 24 px for the carousel and 26 px for the recipe output.
	 */
	private static final ResourceLocation SLOT_SPRITE = ResourceLocation.parse("minecraft:container/slot");

	private static final int BOOK_W = 640;
	private static final int BOOK_H = 400;

	/**
	 * Smallest gap kept between the book and each window edge before scaling. For example, a 240
	 * px tall window leaves 240 - 16 = 224 px for the book's height.
	 */
	private static final int OUTER_MARGIN = 8;

	/**
	 * Left list viewport. At 20 px per row, 300 / 20 = 15 rows fit before maxListScroll becomes
	 * positive.
	 */
	private static final int LIST_X = 46;
	private static final int LIST_Y = 52;
	private static final int LIST_W = 244;
	private static final int LIST_H = 300;
	private static final int ROW_H = 20;

	/**
	 * Right page viewport. Content taller than this scrolls with descScroll and is clipped by a
	 * scissor.
	 */
	private static final int RIGHT_X = 336;
	private static final int RIGHT_Y = 52;
	private static final int RIGHT_W = 252;
	private static final int RIGHT_H = 300;

	/**
	 * Hit area for closing the screen, checked by isMouseOverClose. renderCloseButton draws
	 * nothing, so only the hover tooltip marks it.
	 */
	private static final int CLOSE_X = 578;
	private static final int CLOSE_Y = 28;
	private static final int CLOSE_SIZE = 18;

	/**
	 * Search field rectangle. Clicking inside it focuses typing, and charTyped keeps the text
	 * within SEARCH_W - 10 px.
	 */
	private static final int SEARCH_X = 148;
	private static final int SEARCH_Y = 31;
	private static final int SEARCH_W = 132;
	private static final int SEARCH_H = 15;

	/**
	 * Size of one crafting panel. RECIPE_H also feeds getRichTextHeight and getRightContentHeight,
	 * so those must agree with the drawing code.
	 */
	private static final int RECIPE_W = 198;
	private static final int RECIPE_H = 74;

	/**
	 * Used for the recipe manager and registry access when recipes are found and their results
	 * drawn. The fields below are copied from the menu in the constructor.
	 */
	private final Level world;
	private final int x;
	private final int y;
	private final int z;
	private final Player entity;

	/**
	 * Top-level topics in display order, built once per screen instance. A node with a null parent
	 * is a root.
	 */
	private final List<GuideNode> roots;
	/**
	 * Per-item memo of matching crafting recipes. Empty lists are cached too, so each item scans
	 * the recipe manager at most once while the screen is open.
	 */
	private final Map<Item, List<RecipeHolder<CraftingRecipe>>> recipeCache = new HashMap<>();

	/**
	 * Topic shown on the right page. It is set to the first root in the constructor and replaced
	 * by a placeholder in getSelectedNode if still null.
	 */
	private GuideNode selectedNode;
	/**
	 * The single root whose children are listed under it. A single field means opening one root
	 * closes any other.
	 */
	private GuideNode expandedNode;

	/**
	 * Pixel offsets into the list and the page, kept between 0 and maxListScroll / maxDescScroll.
	 */
	private int listScroll = 0;
	private int descScroll = 0;

	/**
	 * searchText holds the query and searchActive only marks keyboard focus. A non-blank query
	 * switches the list to flat search results even when the field is not focused.
	 */
	private String searchText = "";
	private boolean searchActive = false;

	/**
	 * Reset to EMPTY at the start of each render and overwritten by any draw helper whose icon is
	 * under the cursor. The last icon drawn wins.
	 */
	private ItemStack hoveredStack = ItemStack.EMPTY;
	private boolean menuStateUpdateActive = false;

	/**
	 * Computed by layoutBook every render and in init. toLocalX/toLocalY and enableLocalScissor
	 * read them, so input and clipping use the same transform as drawing.
	 */
	private float bookScale = 1.0F;
	private int bookLeft = 0;
	private int bookTop = 0;

	public GuideBookScreen(GuideBookMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);

		// The tree is built before anything reads roots, including the default selection below.
		this.roots = buildEntries();

		this.world = container.world;
		this.x = container.x;
		this.y = container.y;
		this.z = container.z;
		this.entity = container.entity;

		// Making the container's image size the book size lets the inherited screen logic treat
		// the whole book as its area. init then overrides the centred position with the scaled
		// one.
		this.imageWidth = BOOK_W;
		this.imageHeight = BOOK_H;
		// Moves the inherited title and inventory labels far below the screen. renderLabels is
		// also empty, so neither appears.
		this.inventoryLabelY = 10000;
		this.titleLabelY = 10000;

		// With at least one topic, the first root is shown when the screen opens.
		if (!roots.isEmpty()) {
			selectedNode = roots.get(0);
		}
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		menuStateUpdateActive = true;
		menuStateUpdateActive = false;
	}

	@Override
	public void init() {
		// super.init positions the screen from imageWidth/imageHeight at full size. The scaled
		// book has a different top-left corner, so leftPos/topPos are replaced with
		// bookLeft/bookTop.
		super.init();
		layoutBook();

		leftPos = bookLeft;
		topPos = bookTop;

		// init runs again when the window resizes, and re-clamping keeps both scroll offsets
		// inside their current ranges.
		listScroll = clamp(listScroll, 0, maxListScroll());
		descScroll = clamp(descScroll, 0, maxDescScroll(getSelectedNode()));
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Recomputed each frame so the book follows window resizes even between init calls.
		layoutBook();
		// Cleared before drawing so a tooltip only shows for an icon the cursor is over in this
		// frame.
		hoveredStack = ItemStack.EMPTY;

		this.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);
		// The inherited render calls renderBg, which draws the whole book and fills hoveredStack.
		super.render(guiGraphics, mouseX, mouseY, partialTicks);
		this.renderTooltip(guiGraphics, mouseX, mouseY);

		// The item tooltip is drawn after the book so it sits on top. It takes priority over the
		// close tooltip when both would apply.
		if (!hoveredStack.isEmpty()) {
			guiGraphics.renderTooltip(font, hoveredStack, mouseX, mouseY);
		} else if (isMouseOverClose(mouseX, mouseY)) {
			guiGraphics.renderTooltip(font, Component.literal("Close"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
		int localMouseX = toLocalX(mouseX);
		int localMouseY = toLocalY(mouseY);

		// Resets any tint left by earlier drawing and enables alpha blending, which the
		// translucent fills and hover colours rely on.
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		// Everything inside the book is drawn in unscaled book coordinates
		guiGraphics.pose().pushPose();
		// Translating before scaling keeps bookLeft/bookTop in screen pixels while everything
		// drawn after it is scaled from book coordinates.
		guiGraphics.pose().translate(bookLeft, bookTop, 0F);
		guiGraphics.pose().scale(bookScale, bookScale, 1F);

		guiGraphics.blit(BOOK_TEXTURE, 0, 0, 0, 0, BOOK_W, BOOK_H, BOOK_W, BOOK_H);

		renderCloseButton(guiGraphics, localMouseX, localMouseY);
		renderLeftList(guiGraphics, localMouseX, localMouseY);
		renderRightPage(guiGraphics, localMouseX, localMouseY);

		// Popping restores the pose for the tooltips drawn later in render, so they are not scaled
		// with the book.
		guiGraphics.pose().popPose();
		RenderSystem.disableBlend();
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Clicks arrive in screen pixels and are turned into book coordinates so they can be
		// tested against the layout constants.
		int localMouseX = toLocalX((int) mouseX);
		int localMouseY = toLocalY((int) mouseY);

		// The search box is tested first, so clicking it focuses the field without affecting the
		// list.
		if (button == 0 && isInside(localMouseX, localMouseY, SEARCH_X, SEARCH_Y, SEARCH_W, SEARCH_H)) {
			searchActive = true;
			return true;
		}

		// isMouseOverClose converts coordinates itself, so it receives the raw screen position
		// here rather than the local one.
		if (button == 0 && isMouseOverClose((int) mouseX, (int) mouseY)) {
			if (this.minecraft != null && this.minecraft.player != null) {
				this.minecraft.player.closeContainer();
			}
			return true;
		}

		// A list row click selects the node. If a search is running, selectNode also clears it.
		GuideNode hovered = hoveredNode(localMouseX, localMouseY);
		if (button == 0 && hovered != null) {
			selectNode(hovered);
			return true;
		}

		// A left click anywhere else removes focus from the search field but keeps its text, so
		// the filtered list stays.
		if (button == 0) {
			searchActive = false;
		}

		// Unhandled clicks fall through to the inherited container handling.
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int localMouseX = toLocalX((int) mouseX);
		int localMouseY = toLocalY((int) mouseY);
		// Only the sign of the wheel delta is used, so one event moves a fixed step no matter how
		// large the delta is.
		int direction = (int) Math.signum(scrollY);

		if (isInside(localMouseX, localMouseY, LIST_X, LIST_Y, LIST_W, LIST_H)) {
			// Scrolling up (positive delta) lowers the offset. Each step moves the list by one 20
			// px row.
			listScroll = clamp(listScroll - direction * ROW_H, 0, maxListScroll());
			return true;
		}

		if (isInside(localMouseX, localMouseY, RIGHT_X, RIGHT_Y, RIGHT_W, RIGHT_H)) {
			// The page moves 18 px per wheel step, and the limit is recomputed from the selected
			// node's current content height.
			descScroll = clamp(descScroll - direction * 18, 0, maxDescScroll(getSelectedNode()));
			return true;
		}

		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(int key, int scanCode, int modifiers) {
		// Key code 256 closes the container directly and returns true, so no other handling runs
		// for it.
		if (key == 256) {
			if (this.minecraft != null && this.minecraft.player != null) {
				this.minecraft.player.closeContainer();
			}
			return true;
		}

		// Returning true swallows the inventory key, which inherited container handling would
		// otherwise use to close the screen. Typed characters still reach charTyped through their
		// own event.
		if (this.minecraft != null && this.minecraft.options != null && this.minecraft.options.keyInventory.matches(key, scanCode)) {
			return true;
		}

		if (searchActive) {
			// Key 259 deletes the last character and resets the list to the top, because the
			// result list changes. With an empty query it falls through.
			if (key == 259 && !searchText.isEmpty()) {
				searchText = searchText.substring(0, searchText.length() - 1);
				listScroll = 0;
				return true;
			}

			// Keys 257 and 335 end focus but keep the query, so the filtered results stay visible.
			if (key == 257 || key == 335) {
				searchActive = false;
				return true;
			}
		}

		return super.keyPressed(key, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		// ISO control characters are ignored, so only printable input is appended.
		if (searchActive && !Character.isISOControl(codePoint)) {
			String next = searchText + codePoint;
			// A character is accepted only if the rendered text stays within 122 px (SEARCH_W -
			// 10). That leaves room for the 5 px left inset and the cursor.
			if (font.width(next) <= SEARCH_W - 10) {
				searchText = next;
				listScroll = 0;
			}
			// Returns true even when the character did not fit, so a refused character is not
			// passed to other handlers.
			return true;
		}

		return super.charTyped(codePoint, modifiers);
	}

	private void layoutBook() {
		// Fit ratios for each axis after the margins. For example, a 427×240 window gives (427 -
		// 16) / 640 ≈ 0.642 and (240 - 16) / 400 = 0.56.
		float scaleX = (this.width - OUTER_MARGIN * 2) / (float) BOOK_W;
		float scaleY = (this.height - OUTER_MARGIN * 2) / (float) BOOK_H;

		// Uses the tighter axis, never enlarges past 1.0, and never shrinks below 0.35. In the
		// 427×240 example the scale is 0.56. A 1000×600 window gives about 1.46, which is capped
		// to 1.0.
		bookScale = Math.min(1F, Math.max(0.35F, Math.min(scaleX, scaleY)));

		// Centres the scaled book. At scale 0.56 on 427×240, the left edge is round((427 - 358.4)
		// / 2) = 34 and the top is round((240 - 224) / 2) = 8.
		bookLeft = Math.round((this.width - BOOK_W * bookScale) / 2F);
		bookTop = Math.round((this.height - BOOK_H * bookScale) / 2F);
	}

	private void selectNode(GuideNode node) {
		// Search state is read before it is cleared below, because it decides which expansion rule
		// applies.
		boolean wasSearching = isSearching();

		selectedNode = node;
		// A new page always starts at its top.
		descScroll = 0;

		// Choosing a search result ends the search and expands the tree so the chosen node is
		// visible once the list returns to tree form: the node's parent for a child, the node
		// itself for a root with children, otherwise nothing.
		if (wasSearching) {
			searchText = "";
			searchActive = false;

			if (node.parent != null) {
				expandedNode = node.parent;
			} else if (!node.children.isEmpty()) {
				expandedNode = node;
			} else {
				expandedNode = null;
			}
		} else if (node.parent == null) {
			if (!node.children.isEmpty()) {
				expandedNode = expandedNode == node ? null : node;
			} else {
				expandedNode = null;
			}
		} else {
			// Clicking a child keeps its own parent open, so the row just clicked does not
			// disappear.
			expandedNode = node.parent;
		}

		// Collapsing or leaving search can shorten the visible list, so the list offset is clamped
		// to the new maximum.
		listScroll = clamp(listScroll, 0, maxListScroll());
	}

	private void renderCloseButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {

	}

	private void renderSearchBox(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		// The border is fully opaque while the field has focus and translucent otherwise. The fill
		// is a little brighter while a query is present.
		int border = searchActive ? 0xFF5C3A25 : 0x885C3A25;
		int fill = isSearching() ? 0x33FFFFFF : 0x22FFFFFF;

		guiGraphics.fill(SEARCH_X, SEARCH_Y, SEARCH_X + SEARCH_W, SEARCH_Y + SEARCH_H, fill);
		// Four one-pixel lines along the top, bottom, left and right edges form the border over
		// the fill.
		guiGraphics.fill(SEARCH_X, SEARCH_Y, SEARCH_X + SEARCH_W, SEARCH_Y + 1, border);
		guiGraphics.fill(SEARCH_X, SEARCH_Y + SEARCH_H - 1, SEARCH_X + SEARCH_W, SEARCH_Y + SEARCH_H, border);
		guiGraphics.fill(SEARCH_X, SEARCH_Y, SEARCH_X + 1, SEARCH_Y + SEARCH_H, border);
		guiGraphics.fill(SEARCH_X + SEARCH_W - 1, SEARCH_Y, SEARCH_X + SEARCH_W, SEARCH_Y + SEARCH_H, border);

		// An empty query shows placeholder text in a lighter colour. The stored searchText stays
		// empty.
		String value = searchText.isEmpty() ? "Search..." : searchText;
		int color = searchText.isEmpty() ? 0xFF8D7A66 : 0xFF3A2116;
		guiGraphics.drawString(font, value, SEARCH_X + 5, SEARCH_Y + 4, color, false);

		// Blinking text cursor
		if (searchActive && (System.currentTimeMillis() / 500L) % 2L == 0L) {
			// The cursor sits right after the measured text width, offset by the same 5 px inset
			// as the text.
			int cursorX = SEARCH_X + 5 + font.width(searchText);
			guiGraphics.fill(cursorX, SEARCH_Y + 3, cursorX + 1, SEARCH_Y + SEARCH_H - 3, 0xFF3A2116);
		}
	}

	private void renderLeftList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		guiGraphics.drawString(font, Component.literal("Guide List"), LIST_X + 8, LIST_Y - 16, 0xFF3A2116, false);

		renderSearchBox(guiGraphics, mouseX, mouseY);

		// Rows are clipped to the list viewport, so partly scrolled rows are cut at the edges.
		enableLocalScissor(guiGraphics, LIST_X, LIST_Y, LIST_W, LIST_H);

		List<GuideNode> visible = visibleNodes();

		for (int i = 0; i < visible.size(); i++) {
			GuideNode node = visible.get(i);
			// Row positions come from the row index minus the scroll offset. With listScroll 40,
			// row 3 is drawn at 52 + 60 - 40 = 72.
			int rowY = LIST_Y + i * ROW_H - listScroll;

			// Rows entirely above or below the viewport are skipped. Rows that overlap an edge are
			// still drawn and clipped by the scissor.
			if (rowY + ROW_H < LIST_Y || rowY > LIST_Y + LIST_H) {
				continue;
			}

			boolean selected = node == selectedNode;
			boolean hovered = isInside(mouseX, mouseY, LIST_X, rowY, LIST_W, ROW_H);

			// Selection beats hover. A row that is neither gets a fully transparent value and is
			// not filled.
			int bg = selected ? 0x99705744 : hovered ? 0x443A2116 : 0x00000000;

			if (bg != 0) {
				guiGraphics.fill(LIST_X + 2, rowY + 1, LIST_X + LIST_W - 6, rowY + ROW_H - 1, bg);
			}

			// Children are indented 14 px further than roots for the arrow or bullet and the icon.
			// Text always starts 22 px after the icon.
			int arrowX = LIST_X + (node.parent == null ? 6 : 20);
			int iconX = LIST_X + (node.parent == null ? 20 : 34);
			int textX = iconX + 22;
			int textColor = selected ? 0xFFFFFFFF : node.parent == null ? 0xFF3A2116 : 0xFF5C432F;

			// Only roots with children get an open/closed arrow. Children get a bullet, and
			// childless roots get neither.
			if (node.parent == null && !node.children.isEmpty()) {
				String arrow = expandedNode == node ? "▼" : "▶";
				guiGraphics.drawString(font, arrow, arrowX, rowY + 6, textColor, false);
			} else if (node.parent != null) {
				guiGraphics.drawString(font, "•", arrowX + 3, rowY + 6, textColor, false);
			}

			renderNodeIcon(guiGraphics, node, iconX, rowY + 2, mouseX, mouseY);

			String title = node.title;
			// Titles are cut by character count, not pixel width. A 30-character root title
			// becomes its first 24 characters plus "...", which is 27 in total.
			int maxChars = node.parent == null ? 27 : 25;
			if (title.length() > maxChars) {
				title = title.substring(0, maxChars - 3) + "...";
			}

			guiGraphics.drawString(font, title, textX, rowY + 6, textColor, false);
		}

		// Clipping is turned off before the scrollbar is drawn, and the scrollbar is hidden when
		// the list fits.
		guiGraphics.disableScissor();
		renderListScrollbar(guiGraphics);
	}

	private void renderRightPage(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		GuideNode node = getSelectedNode();
		// The page is clipped, so the mouse off it hovers nothing scrolled past its edges.
		if (!isInside(mouseX, mouseY, RIGHT_X, RIGHT_Y, RIGHT_W, RIGHT_H)) {
			mouseX = mouseY = Integer.MIN_VALUE;
		}

		enableLocalScissor(guiGraphics, RIGHT_X, RIGHT_Y, RIGHT_W, RIGHT_H);

		// Each block below returns the y where the next one starts, and drawY starts above RIGHT_Y
		// by the scroll offset.
		int drawY = RIGHT_Y - descScroll;

		guiGraphics.drawString(font, Component.literal(node.title), RIGHT_X + 4, drawY, 0xFF3A2116, false);
		// The title takes 15 px and the separator plus gap takes 8 px. getRightContentHeight
		// counts the same 15 + 8.
		drawY += 15;

		guiGraphics.fill(RIGHT_X + 4, drawY, RIGHT_X + RIGHT_W - 10, drawY + 1, 0x663A2116);
		drawY += 8;

		drawY = renderIconCarousel(guiGraphics, node, RIGHT_X + 4, drawY, mouseX, mouseY);
		drawY = renderRichText(guiGraphics, node.description, RIGHT_X + 4, drawY, RIGHT_W - 14, mouseX, mouseY);

		// Recipe targets with no matching recipe are skipped entirely. That matches
		// getRightContentHeight, which adds space only for targets that have recipes.
		for (Item recipeTarget : node.recipeTargets) {
			if (!getRecipesFor(recipeTarget).isEmpty()) {
				drawY += 12;
				drawY = renderCraftingRecipe(guiGraphics, recipeTarget, RIGHT_X + 4, drawY, mouseX, mouseY);
			}
		}

		guiGraphics.disableScissor();
		renderDescScrollbar(guiGraphics, node);
	}

	private int renderIconCarousel(GuiGraphics guiGraphics, GuideNode node, int x, int y, int mouseX, int mouseY) {
		if (node.carouselIcons.isEmpty()) {
			return y;
		}

		// Cycles through the icons every 10 game ticks
		long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
		// The index advances every 10 ticks and wraps. With 8 icons at game time 95, it is (95 /
		// 10) % 8 = 1. With no level the time is 0 and the first icon stays.
		ItemStack stack = node.carouselIcons.get((int) ((time / 10L) % node.carouselIcons.size()));
		int slotSize = 24;
		// Centres the 24 px slot in the 238 px text width: (252 - 14 - 24) / 2 = 107 px from x.
		int slotX = x + (RIGHT_W - 14 - slotSize) / 2;
		int slotY = y;

		drawVanillaSlot(guiGraphics, slotX, slotY, slotSize);
		guiGraphics.renderItem(stack, slotX + 4, slotY + 4);
		guiGraphics.renderItemDecorations(font, stack, slotX + 4, slotY + 4);
		if (isInside(mouseX, mouseY, slotX + 4, slotY + 4, 16, 16)) {
			hoveredStack = stack;
		}

		// Takes 24 + 10 = 34 px, the same amount getRightContentHeight adds when a node has
		// carousel icons.
		return y + slotSize + 10;
	}

	// Paragraphs starting with "@@recipe:" render a crafting grid; words starting with "@" render as inline icons
	private int renderRichText(GuiGraphics guiGraphics, String text, int x, int y, int width, int mouseX, int mouseY) {
		int drawY = y;
		// The -1 limit keeps trailing empty strings, so a text ending in "\n" still yields a final
		// blank paragraph worth 8 px.
		String[] paragraphs = text.split("\n", -1);

		for (String paragraph : paragraphs) {
			// Blank paragraphs, including the "" lines that txt joins in, become an 8 px gap with
			// nothing drawn.
			if (paragraph.isBlank()) {
				drawY += 8;
				continue;
			}

			// A recipe paragraph draws a grid only when its token resolves to an item that has
			// recipes. Otherwise it draws nothing and takes no space.
			if (paragraph.startsWith("@@recipe:")) {
				String rawToken = paragraph.substring("@@recipe:".length()).trim();
				Item target = itemFromToken(rawToken);

				if (target != null && !getRecipesFor(target).isEmpty()) {
					drawY += 4;
					drawY = renderCraftingRecipe(guiGraphics, target, x, drawY, mouseX, mouseY);
				}

				continue;
			}

			int drawX = x;
			// Paragraph kind is taken from its prefix and only changes text colour and the space
			// after the paragraph. Checks run bullet, then note, then source, and the first match
			// wins.
			boolean bullet = paragraph.startsWith("※") || paragraph.startsWith("[!]");
			boolean note = paragraph.startsWith("*");
			boolean source = paragraph.startsWith("How to get:") || paragraph.startsWith("Source:");
			// Splitting on single spaces leaves empty parts where spaces repeat. The loop skips
			// those.
			String[] parts = paragraph.split(" ");

			for (String part : parts) {
				if (part.isBlank()) {
					continue;
				}

				// An @ word becomes an icon only if it resolves to an item stack or a texture.
				// Otherwise it falls through and is printed as text, @ included.
				if (part.startsWith("@")) {
					String token = part.substring(1);
					ItemStack icon = tokenStack(token);
					ResourceLocation texture = tokenTexture(token);

					// Item stacks take priority over textures, so a token that resolves to both
					// shows the item.
					if (!icon.isEmpty() || texture != null) {
						int iconSize = 16;
						// Icons wrap when they would cross the right edge, even at the start of a
						// line. Each one advances 16 + 2 = 18 px.
						if (drawX + iconSize + 2 > x + width) {
							drawX = x;
							drawY += 12;
						}

						if (!icon.isEmpty()) {
							// Icons are raised 4 px so the 16 px icon sits roughly centred on the
							// text line.
							guiGraphics.renderItem(icon, drawX, drawY - 4);
							if (isInside(mouseX, mouseY, drawX, drawY - 4, iconSize, iconSize)) {
								hoveredStack = icon;
							}
						} else {
							guiGraphics.blit(texture, drawX, drawY - 4, 0, 0, iconSize, iconSize, iconSize, iconSize);
						}

						drawX += iconSize + 2;
						continue;
					}
				}

				// The trailing space is part of each word's measured width, so words are spaced by
				// the font's space width.
				String word = part + " ";
				int wordW = font.width(word);
				// A word moves to a new 12 px line only if the line already has content. A word
				// wider than the whole width is drawn on its own line and runs past the edge.
				if (drawX != x && drawX + wordW > x + width) {
					drawX = x;
					drawY += 12;
				}

				int color = bullet ? 0xFF3A2116 : note ? 0xFF6D4D31 : source ? 0xFF7A4B32 : 0xFF2B2118;
				guiGraphics.drawString(font, word, drawX, drawY, color, false);
				drawX += wordW;
			}

			// Space after the paragraph: 17 px for bullets, 13 px for source lines and 15 px
			// otherwise. getRichTextHeight adds the same amounts.
			drawY += bullet ? 17 : source ? 13 : 15;
		}

		return drawY;
	}

	/**
	 * Measures the height renderRichText would use, without drawing. It feeds maxDescScroll and
	 * the page scrollbar, so its rules must follow the drawing code.
	 */
	private int getRichTextHeight(String text, int width) {
		int drawY = 0;
		String[] paragraphs = text.split("\n", -1);

		for (String paragraph : paragraphs) {
			if (paragraph.isBlank()) {
				drawY += 8;
				continue;
			}

			if (paragraph.startsWith("@@recipe:")) {
				String rawToken = paragraph.substring("@@recipe:".length()).trim();
				Item target = itemFromToken(rawToken);

				if (target != null && !getRecipesFor(target).isEmpty()) {
					// A drawn recipe takes 4 px before it, a 13 px label, RECIPE_H and 10 px
					// after: 4 + 13 + 74 + 10 = 101 = RECIPE_H + 27.
					drawY += RECIPE_H + 27;
				}

				continue;
			}

			int drawX = 0;

			boolean bullet = paragraph.startsWith("※") || paragraph.startsWith("[!]");
			boolean source = paragraph.startsWith("How to get:") || paragraph.startsWith("Source:");
			String[] parts = paragraph.split(" ");

			for (String part : parts) {
				if (part.isBlank()) {
					continue;
				}

				// Every @ word is counted as an 18 px icon here, whether or not its token
				// resolves.
				int wordW = part.startsWith("@") ? 18 : font.width(part + " ");
				if (drawX != 0 && drawX + wordW > width) {
					drawX = 0;
					drawY += 12;
				}
				drawX += wordW;
			}

			drawY += bullet ? 17 : source ? 13 : 15;
		}

		return drawY;
	}

	private ItemStack tokenStack(String token) {
		// Lowercases the token and removes trailing punctuation, so "@Gear_Chest," in the text
		// resolves the same as "gear_chest".
		String clean = token.toLowerCase().replace(",", "").replace(".", "").replace(":", "").replace(";", "");

		return switch (clean) {
			case "gear_chest" -> s(LostSagaItemModItems.GEAR_CHEST.get());
			case "gear_ticket" -> s(LostSagaItemModItems.GEAR_TICKET.get());
			case "gear_chest_10" -> s(LostSagaItemModItems.GEAR_CHEST_10.get());
			case "gear_chest_15" -> s(LostSagaItemModItems.GEAR_CHEST_15.get());
			case "gear_chest_25" -> s(LostSagaItemModItems.GEAR_CHEST_25.get());
			case "gear_chest_30" -> s(LostSagaItemModItems.GEAR_CHEST_30.get());
			case "gear_slot" -> s(LostSagaItemModItems.GEAR_SLOT.get());
			case "medal_chest" -> s(LostSagaItemModItems.MEDAL_CHEST.get());
			case "medal_slot" -> s(LostSagaItemModItems.MEDAL_SLOT.get());
			case "medal_gauge_1" -> s(LostSagaItemModItems.MEDAL_GAUGE_1.get());
			case "medal_gauge_2" -> s(LostSagaItemModItems.MEDAL_GAUGE_2.get());
			case "medal_gauge_3" -> s(LostSagaItemModItems.MEDAL_GAUGE_3.get());
			case "medal_gauge_4" -> s(LostSagaItemModItems.MEDAL_GAUGE_4.get());
			case "medal_gauge_5" -> s(LostSagaItemModItems.MEDAL_GAUGE_5.get());
			// The "curios" token shows the medal slot item.
			case "curios" -> s(LostSagaItemModItems.MEDAL_SLOT.get());
			case "knight_sword" -> s(LostSagaItemModItems.KNIGHT_SWORD.get());
			case "fire_mage_staff" -> s(LostSagaItemModItems.FIRE_MAGE_STAFF.get());
			case "fish_bone" -> s(LostSagaItemModItems.FISH_BONE.get());
			// These tokens return the pool member chosen by the current game time, so the inline
			// icon cycles like the carousel.
			case "fish_loot" -> rotatingStack(fishingLootPool());
			case "shovel" -> rotatingStack(shovelShowcasePool());
			case "up_random" -> rotatingStack(relicUpgradeShowcasePool());
			case "enhance_card" -> rotatingStack(stacks(
					"lost_saga_item:enhance_card_50",
					"lost_saga_item:enhance_card_75",
					"lost_saga_item:enhance_card_100"
			));
			case "compass" -> s(Items.COMPASS);
			// Any other token is looked up as an item in the lost_saga_item namespace. An unknown
			// or unparsable id gives EMPTY, and the word is then drawn as plain text.
			default -> stackFromId("lost_saga_item:" + clean);
		};
	}

	/**
	 * Texture fallback for @ words that name no item. Only the heart and armor spellings listed
	 * here map to HUD sprites; anything else gives null.
	 */
	private ResourceLocation tokenTexture(String token) {
		String clean = token.toLowerCase().replace(",", "").replace(".", "").replace(":", "").replace(";", "");

		return switch (clean) {
			case "heart", "hearth", "health" -> tex("minecraft:textures/gui/sprites/hud/heart/full.png");
			case "armor", "armor_full" -> tex("minecraft:textures/gui/sprites/hud/armor_full.png");
			default -> null;
		};
	}

	/**
	 * Resolves a token to an item using the same rules as inline icons. Rotating tokens resolve to
	 * whichever pool member is current.
	 */
	private Item itemFromToken(String token) {
		ItemStack stack = tokenStack(token);
		return stack.isEmpty() ? null : stack.getItem();
	}

	private int renderCraftingRecipe(GuiGraphics guiGraphics, Item target, int x, int y, int mouseX, int mouseY) {
		if (target == null) {
			return y;
		}

		// Soul stone uses a fixed 2×2 layout and skips the recipe lookup.
		if (target == LostSagaItemModItems.SOUL_STONE.get()) {
			return renderSoulStoneCraftingRecipe(guiGraphics, x, y, mouseX, mouseY);
		}

		ItemStack targetStack = new ItemStack(target);
		List<RecipeHolder<CraftingRecipe>> recipes = getRecipesFor(target);

		if (recipes.isEmpty()) {
			return y;
		}

		// The label is limited to 36 characters. Longer names keep their first 33 characters
		// followed by "...".
		String label = "Crafting: " + targetStack.getHoverName().getString();
		if (label.length() > 36) {
			label = label.substring(0, 33) + "...";
		}

		guiGraphics.drawString(font, Component.literal(label), x + 4, y, 0xFF3A2116, false);
		y += 13;

		drawCraftingBackground(guiGraphics, x, y);

		// Cycles through alternative recipes every 60 game ticks
		int recipeIndex = minecraft != null && minecraft.level != null ? (int) ((minecraft.level.getGameTime() / 60L) % recipes.size()) : 0;
		CraftingRecipe recipe = recipes.get(recipeIndex).value();

		int gridX = x + 18;
		int gridY = y + 10;

		int outputX = x + 146;
		int outputY = y + 24;

		renderRecipeIngredients(guiGraphics, recipe, gridX, gridY, mouseX, mouseY);

		// The result is copied before drawing, and the copy is what hoveredStack may hold.
		ItemStack result = recipe.getResultItem(world.registryAccess()).copy();
		if (!result.isEmpty()) {
			guiGraphics.renderItem(result, outputX + 5, outputY + 5);
			guiGraphics.renderItemDecorations(font, result, outputX + 5, outputY + 5);
			if (isInside(mouseX, mouseY, outputX + 5, outputY + 5, 16, 16)) {
				hoveredStack = result;
			}
		}

		// A counter such as "2/3" appears only when several recipes produce the same item.
		if (recipes.size() > 1) {
			guiGraphics.drawString(font, Component.literal((recipeIndex + 1) + "/" + recipes.size()), x + RECIPE_W - 28, y + 6, 0xFF555555, false);
		}

		// Returns the y after the 13 px label, the 74 px panel and a 10 px gap.
		return y + RECIPE_H + 10;
	}

	private int renderSoulStoneCraftingRecipe(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY) {
		guiGraphics.drawString(font, Component.literal("Crafting: Soul Stone"), x + 4, y, 0xFF3A2116, false);
		y += 13;

		drawCraftingBackground(guiGraphics, x, y);

		ItemStack shard = s(LostSagaItemModItems.SOUL_STONE_SHARD.get());

		int gridX = x + 18;
		int gridY = y + 10;

		// Column and row pairs for the top-left 2×2 cells of the 3×3 grid, each cell 18 px apart,
		// with a shard drawn in each.
		int[][] cells = {
				{0, 0}, {1, 0},
				{0, 1}, {1, 1}
		};

		for (int[] cell : cells) {
			int sx = gridX + cell[0] * 18 + 1;
			int sy = gridY + cell[1] * 18 + 1;
			guiGraphics.renderItem(shard, sx, sy);
			guiGraphics.renderItemDecorations(font, shard, sx, sy);
			if (isInside(mouseX, mouseY, sx, sy, 16, 16)) {
				hoveredStack = shard;
			}
		}

		ItemStack result = s(LostSagaItemModItems.SOUL_STONE.get());

		int outputX = x + 146;
		int outputY = y + 24;

		guiGraphics.renderItem(result, outputX + 5, outputY + 5);
		guiGraphics.renderItemDecorations(font, result, outputX + 5, outputY + 5);
		if (isInside(mouseX, mouseY, outputX + 5, outputY + 5, 16, 16)) {
			hoveredStack = result;
		}

		return y + RECIPE_H + 10;
	}

	private void renderRecipeIngredients(GuiGraphics guiGraphics, CraftingRecipe recipe, int gridX, int gridY, int mouseX, int mouseY) {
		List<Ingredient> ingredients = recipe.getIngredients();
		int recipeW = recipeWidth(recipe, ingredients.size());
		int recipeH = recipeHeight(recipe, ingredients.size(), recipeW);
		boolean shaped = isShapedRecipe(recipe);
		// Centres smaller recipes in the 3×3 grid. A 2-wide recipe gets (3 - 2) × 18 / 2 = 9 px of
		// horizontal offset.
		int offsetX = Math.max(0, (3 - recipeW) * 18 / 2);
		int offsetY = Math.max(0, (3 - recipeH) * 18 / 2);

		for (int i = 0; i < ingredients.size(); i++) {
			Ingredient ingredient = ingredients.get(i);
			// Empty ingredients leave a gap but still advance the index, so shaped patterns keep
			// their cell positions.
			if (ingredient == null || ingredient.isEmpty()) {
				continue;
			}

			int col;
			int row;
			// Shaped recipes wrap at their own width and shapeless ones at 3. For a 2×2 shaped
			// recipe, index 3 lands at column 1, row 1.
			if (shaped) {
				col = i % recipeW;
				row = i / recipeW;
			} else {
				col = i % 3;
				row = i / 3;
			}

			// Ingredients beyond a 3×3 grid are not drawn.
			if (row >= 3 || col >= 3) {
				continue;
			}

			ItemStack display = displayStackFor(ingredient);
			if (!display.isEmpty()) {
				// The +1 puts the 16 px item inside the 18 px slot drawn by drawVanillaSlot.
				int sx = gridX + offsetX + col * 18 + 1;
				int sy = gridY + offsetY + row * 18 + 1;
				guiGraphics.renderItem(display, sx, sy);
				guiGraphics.renderItemDecorations(font, display, sx, sy);
				if (isInside(mouseX, mouseY, sx, sy, 16, 16)) {
					hoveredStack = display;
				}
			}
		}
	}

	private ItemStack displayStackFor(Ingredient ingredient) {
		ItemStack[] items = ingredient.getItems();
		if (items == null || items.length == 0) {
			return ItemStack.EMPTY;
		}

		int index = 0;
		if (items.length > 1 && minecraft != null && minecraft.level != null) {
			// Ingredients that accept several items cycle once every 20 ticks. With 4 options at
			// game time 45, (45 / 20) % 4 = 2.
			index = (int) ((minecraft.level.getGameTime() / 20L) % items.length);
		}

		return items[index].copy();
	}

	private List<RecipeHolder<CraftingRecipe>> getRecipesFor(Item target) {
		if (target == null) {
			return List.of();
		}

		// containsKey is used instead of a null check, so an empty result that is cached also
		// counts as a hit.
		if (recipeCache.containsKey(target)) {
			return recipeCache.get(target);
		}

		List<RecipeHolder<CraftingRecipe>> found = new ArrayList<>();

		if (world != null) {
			// Scans every crafting recipe and keeps those whose result item equals the target.
			// Recipes come back in the manager's iteration order.
			for (RecipeHolder<CraftingRecipe> holder : world.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
				CraftingRecipe recipe = holder.value();
				ItemStack result = recipe.getResultItem(world.registryAccess());

				if (!result.isEmpty() && result.getItem() == target) {
					found.add(holder);
				}
			}
		}

		// The result is cached even when world was null and nothing was found, so a later call
		// returns that empty list.
		recipeCache.put(target, found);
		return found;
	}

	private boolean isShapedRecipe(CraftingRecipe recipe) {
		// Decides by class-name suffix, so any recipe class whose name ends in ShapedRecipe is
		// laid out in its own pattern width.
		return recipe != null && recipe.getClass().getName().endsWith("ShapedRecipe");
	}

	private int recipeWidth(CraftingRecipe recipe, int count) {
		Integer reflected = readRecipeInt(recipe, "getWidth");
		if (reflected == null) {
			reflected = readRecipeInt(recipe, "width");
		}
		if (reflected != null && reflected > 0) {
			return Math.min(3, reflected);
		}
		// Used when no positive width can be read. For example, 4 shapeless ingredients give
		// min(3, 4) = 3.
		return Math.min(3, Math.max(1, count));
	}

	private int recipeHeight(CraftingRecipe recipe, int count, int width) {
		Integer reflected = readRecipeInt(recipe, "getHeight");
		if (reflected == null) {
			reflected = readRecipeInt(recipe, "height");
		}
		if (reflected != null && reflected > 0) {
			return Math.min(3, reflected);
		}
		// Without a readable height, the ingredient count is divided by the width and rounded up.
		// For 4 ingredients at width 3 that is ceil(4 / 3) = 2.
		return Math.min(3, Math.max(1, (int) Math.ceil(count / (double) Math.max(1, width))));
	}

	// Looks up a numeric value by reflection on the recipe, then on its pattern object
	private Integer readRecipeInt(CraftingRecipe recipe, String methodName) {
		if (recipe == null) {
			return null;
		}

		Object value = invokeNoArg(recipe, methodName);
		if (value instanceof Number methodNumber) {
			return methodNumber.intValue();
		}

		value = readField(recipe, methodName);
		if (value instanceof Number fieldNumber) {
			return fieldNumber.intValue();
		}

		// The pattern object is tried through a no-argument method first, then a field of that
		// name. If neither gives a value, the lookup ends with null.
		Object pattern = invokeNoArg(recipe, "pattern");
		if (pattern == null) {
			pattern = readField(recipe, "pattern");
		}
		if (pattern == null) {
			return null;
		}

		Object patternValue = invokeNoArg(pattern, methodName);
		if (patternValue instanceof Number patternMethodNumber) {
			return patternMethodNumber.intValue();
		}

		patternValue = readField(pattern, methodName);
		if (patternValue instanceof Number patternFieldNumber) {
			return patternFieldNumber.intValue();
		}

		return null;
	}

	/**
	 * Tries a public field first, which can be inherited, then a field declared on the class
	 * itself at any access level. Any failure, including access errors, gives null.
	 */
	private Object readField(Object target, String fieldName) {
		try {
			Field field = target.getClass().getField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception ignored) {
			try {
				Field field = target.getClass().getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (Exception ignoredAgain) {
				return null;
			}
		}
	}

	/**
	 * Same search order as readField, for methods taking no arguments. Exceptions thrown by the
	 * invoked method are also swallowed and give null.
	 */
	private Object invokeNoArg(Object target, String methodName) {
		try {
			Method method = target.getClass().getMethod(methodName);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (Exception ignored) {
			try {
				Method method = target.getClass().getDeclaredMethod(methodName);
				method.setAccessible(true);
				return method.invoke(target);
			} catch (Exception ignoredAgain) {
				return null;
			}
		}
	}

	/**
	 * Nine 18 px slot sprites forming a 54 px square, at the same 18 px pitch
	 * renderRecipeIngredients uses for items.
	 */
	private void drawJeiRecipeGrid(GuiGraphics guiGraphics, int x, int y) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				drawVanillaSlot(guiGraphics, x + col * 18, y + row * 18, 18);
			}
		}
	}

	private void drawCraftingBackground(GuiGraphics guiGraphics, int x, int y) {
		// A grey panel with white top and left edges and dark bottom and right edges. The last
		// fill repaints the inside, so only one-pixel bevel lines remain.
		guiGraphics.fill(x, y, x + RECIPE_W, y + RECIPE_H, 0xFFC6C6C6);
		guiGraphics.fill(x, y, x + RECIPE_W, y + 1, 0xFFFFFFFF);
		guiGraphics.fill(x, y, x + 1, y + RECIPE_H, 0xFFFFFFFF);
		guiGraphics.fill(x + RECIPE_W - 1, y, x + RECIPE_W, y + RECIPE_H, 0xFF555555);
		guiGraphics.fill(x, y + RECIPE_H - 1, x + RECIPE_W, y + RECIPE_H, 0xFF555555);
		guiGraphics.fill(x + 1, y + 1, x + RECIPE_W - 1, y + RECIPE_H - 1, 0xFFC6C6C6);

		// These offsets must match the item positions: grid at +18/+10 (gridX/gridY), output slot
		// at +146/+24 (outputX/outputY). Output items are drawn 5 px in, centring 16 px inside 26
		// px.
		drawJeiRecipeGrid(guiGraphics, x + 18, y + 10);
		drawJeiArrow(guiGraphics, x + 86, y + 25);
		drawVanillaSlot(guiGraphics, x + 146, y + 24, 26);
	}

	private void drawVanillaSlot(GuiGraphics guiGraphics, int x, int y, int size) {
		guiGraphics.blitSprite(SLOT_SPRITE, x, y, size, size);
	}

	private void drawJeiArrow(GuiGraphics guiGraphics, int x, int y) {
		int dark = 0xFF6E6E6E;
		int mid = 0xFFA0A0A0;
		int light = 0xFFE6E6E6;

		// A 40 px shaft, three rows thick, with a dark lower edge, mid tone and a light top line.
		guiGraphics.fill(x, y + 9, x + 40, y + 12, dark);
		guiGraphics.fill(x, y + 8, x + 40, y + 11, mid);
		guiGraphics.fill(x, y + 8, x + 40, y + 9, light);

		// Arrow head, widening to the middle row and narrowing again
		for (int i = 0; i < 13; i++) {
			// The head grows one pixel per row to 6 at the middle row (i = 6, y + 9) and shrinks
			// back. That middle row lines up with the shaft's top line.
			int grow = i <= 6 ? i : 12 - i;
			int yy = y + 3 + i;
			guiGraphics.fill(x + 40, yy, x + 41 + grow, yy + 1, dark);
			if (grow > 1) {
				guiGraphics.fill(x + 40, yy, x + 40 + grow, yy + 1, mid);
			}
		}
	}

	private void renderListScrollbar(GuiGraphics guiGraphics) {
		int max = maxListScroll();
		if (max <= 0) {
			return;
		}

		int barX = LIST_X + LIST_W - 4;
		int totalH = visibleNodes().size() * ROW_H;
		// Thumb height is proportional to the visible share, with a 22 px minimum. With the gear
		// topic open, 20 rows give 400 px of content, so the thumb is 300 × 300 / 400 = 225 px.
		int barH = Math.max(22, (LIST_H * LIST_H) / Math.max(LIST_H, totalH));
		// The thumb travels over the remaining track. In the example, listScroll 50 of a maximum
		// of 100 puts it at 52 + 75 × 0.5 = 89.
		int barY = LIST_Y + (int) ((LIST_H - barH) * (listScroll / (double) max));

		guiGraphics.fill(barX, LIST_Y, barX + 2, LIST_Y + LIST_H, 0x553A2116);
		guiGraphics.fill(barX - 1, barY, barX + 3, barY + barH, 0xAA3A2116);
	}

	private void renderDescScrollbar(GuiGraphics guiGraphics, GuideNode node) {
		int max = maxDescScroll(node);
		if (max <= 0) {
			return;
		}

		int barX = RIGHT_X + RIGHT_W - 4;
		int contentH = getRightContentHeight(node);
		// Same proportions as the list scrollbar, measured against the node's computed content
		// height.
		int barH = Math.max(22, (RIGHT_H * RIGHT_H) / Math.max(RIGHT_H, contentH));
		int barY = RIGHT_Y + (int) ((RIGHT_H - barH) * (descScroll / (double) max));

		guiGraphics.fill(barX, RIGHT_Y, barX + 2, RIGHT_Y + RIGHT_H, 0x553A2116);
		guiGraphics.fill(barX - 1, barY, barX + 3, barY + barH, 0xAA3A2116);
	}

	private GuideNode hoveredNode(int localMouseX, int localMouseY) {
		if (!isInside(localMouseX, localMouseY, LIST_X, LIST_Y, LIST_W, LIST_H)) {
			return null;
		}

		// Maps the cursor to a row, including the scrolled-off part. Local y 95 with listScroll 20
		// gives (43 + 20) / 20 = row 3.
		int index = (localMouseY - LIST_Y + listScroll) / ROW_H;
		List<GuideNode> visible = visibleNodes();

		if (index < 0 || index >= visible.size()) {
			return null;
		}

		return visible.get(index);
	}

	private boolean isMouseOverClose(int mouseX, int mouseY) {
		return isInside(toLocalX(mouseX), toLocalY(mouseY), CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE);
	}

	private GuideNode getSelectedNode() {
		if (selectedNode == null) {
			// If nothing is selected and no roots exist, a placeholder page is created and kept as
			// the selection, so page rendering never gets a null node.
			selectedNode = roots.isEmpty() ? GuideNode.root("Guide", s(Items.BOOK), "No guide entries found.", List.of()) : roots.get(0);
		}

		return selectedNode;
	}

	/**
	 * Search mode returns the flat match list. Otherwise it returns the roots, with the expanded
	 * root's children inserted right after it.
	 */
	private List<GuideNode> visibleNodes() {
		if (isSearching()) {
			return searchNodes();
		}

		List<GuideNode> visible = new ArrayList<>();

		for (GuideNode root : roots) {
			visible.add(root);
			if (root == expandedNode) {
				visible.addAll(root.children);
			}
		}

		return visible;
	}

	private boolean isSearching() {
		// A query of only spaces does not count as searching, so the tree view stays.
		return searchText != null && !searchText.isBlank();
	}

	private List<GuideNode> searchNodes() {
		// Trimmed and lowercased. Matching is case-insensitive because each node's text is
		// lowercased too.
		String query = searchText.toLowerCase().trim();
		List<GuideNode> found = new ArrayList<>();

		for (GuideNode root : roots) {
			collectSearchMatches(root, query, found);
		}

		return found;
	}

	private void collectSearchMatches(GuideNode node, String query, List<GuideNode> found) {
		if (node == null || query.isBlank()) {
			return;
		}

		// Matches against the title and the full description text, including @ tokens and recipe
		// markers. Nodes are collected depth first, each parent before its children.
		String haystack = (node.title + "\n" + node.description).toLowerCase();

		if (haystack.contains(query)) {
			found.add(node);
		}

		for (GuideNode child : node.children) {
			collectSearchMatches(child, query, found);
		}
	}

	private int maxListScroll() {
		// Zero while the rows fit. With the gear root open, 15 roots + 5 children give 20 × 20 -
		// 300 = 100.
		return Math.max(0, visibleNodes().size() * ROW_H - LIST_H);
	}

	private int maxDescScroll(GuideNode node) {
		// The extra 8 px lets the last content scroll a little above the page's bottom edge.
		return Math.max(0, getRightContentHeight(node) - RIGHT_H + 8);
	}

	private int getRightContentHeight(GuideNode node) {
		// Title 15 + rule 8, plus 34 for a carousel and the measured rich text. These must track
		// renderRightPage's spacing or the scroll limit will not match what is drawn.
		int h = 15 + 8 + (node.carouselIcons.isEmpty() ? 0 : 34) + getRichTextHeight(node.description, RIGHT_W - 14);

		for (Item recipeTarget : node.recipeTargets) {
			if (!getRecipesFor(recipeTarget).isEmpty()) {
				// Per target that has recipes: 12 px gap + 13 px label + 74 px panel + 10 px
				// after.
				h += RECIPE_H + 10 + 13 + 12;
			}
		}

		return h;
	}

	/**
	 * Splits on newlines and wraps each paragraph to the pixel width using the font. A blank
	 * paragraph becomes a single-space line.
	 */
	private List<FormattedCharSequence> splitText(String text, int width) {
		List<FormattedCharSequence> out = new ArrayList<>();
		String[] paragraphs = text.split("\\n");

		for (String paragraph : paragraphs) {
			if (paragraph.isBlank()) {
				out.add(Component.literal(" ").getVisualOrderText());
			} else {
				out.addAll(font.split(Component.literal(paragraph), width));
			}
		}

		return out;
	}

	// Converts a book-space rectangle to screen space for the scissor
	private void enableLocalScissor(GuiGraphics guiGraphics, int x, int y, int w, int h) {
		// With scale 0.56, left 34 and top 8, the list viewport 46,52–290,352 becomes screen
		// 60,37–196,205.
		int sx1 = Math.round(bookLeft + x * bookScale);
		int sy1 = Math.round(bookTop + y * bookScale);
		int sx2 = Math.round(bookLeft + (x + w) * bookScale);
		int sy2 = Math.round(bookTop + (y + h) * bookScale);

		guiGraphics.enableScissor(sx1, sy1, sx2, sy2);
	}

	private int toLocalX(int screenX) {
		// Inverse of the book transform, truncated toward zero. With left 34 and scale 0.56,
		// screen x 100 becomes (100 - 34) / 0.56 ≈ 117.
		return (int) ((screenX - bookLeft) / bookScale);
	}

	private int toLocalY(int screenY) {
		return (int) ((screenY - bookTop) / bookScale);
	}

	private static boolean isInside(int mouseX, int mouseY, int x, int y, int w, int h) {
		// Half-open bounds: the right and bottom edges are outside, so neighbouring 20 px rows
		// never both contain the same point.
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	private static int clamp(int value, int min, int max) {
		// When max is below min, min wins. The scroll maxima are never negative, so offsets stay
		// at 0 or above.
		return Math.max(min, Math.min(max, value));
	}

	private static ItemStack s(Item item) {
		// A null item gives EMPTY rather than a stack, which callers test with isEmpty.
		return item == null ? ItemStack.EMPTY : new ItemStack(item);
	}


	private static ResourceLocation tex(String id) {
		return ResourceLocation.parse(id);
	}

	private void renderNodeIcon(GuiGraphics guiGraphics, GuideNode node, int iconX, int iconY, int mouseX, int mouseY) {
		if (node == null) {
			return;
		}

		// Texture icons are drawn and the method returns, so they never set hoveredStack and show
		// no tooltip.
		if (node.textureIcon != null) {
			guiGraphics.blit(node.textureIcon, iconX, iconY, 0, 0, 16, 16, 16, 16);
			return;
		}

		ItemStack icon = displayIcon(node);
		if (!icon.isEmpty()) {
			guiGraphics.renderItem(icon, iconX, iconY);
			if (isInside(mouseX, mouseY, iconX, iconY, 16, 16)) {
				hoveredStack = icon;
			}
		}
	}

	private ItemStack displayIcon(GuideNode node) {
		if (node == null) {
			return ItemStack.EMPTY;
		}

		return node.icon;
	}

	/**
	 * Unknown ids and strings that ResourceLocation.parse rejects both give EMPTY instead of
	 * throwing.
	 */
	private static ItemStack stackFromId(String id) {
		try {
			return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).map(item -> new ItemStack(item)).orElse(ItemStack.EMPTY);
		} catch (Exception ignored) {
			return ItemStack.EMPTY;
		}
	}

	/**
	 * Ids that do not resolve are dropped, so a pool can hold fewer stacks than ids listed.
	 */
	private static List<ItemStack> stacks(String... ids) {
		List<ItemStack> out = new ArrayList<>();

		for (String id : ids) {
			ItemStack stack = stackFromId(id);
			if (!stack.isEmpty()) {
				out.add(stack);
			}
		}

		return out;
	}

	/**
	 * Null and air entries are skipped, so the carousel never gets a blank frame from these
	 * sources.
	 */
	private static List<ItemStack> stacksFromItems(List<Item> items) {
		List<ItemStack> out = new ArrayList<>();

		if (items == null) {
			return out;
		}

		for (Item item : items) {
			if (item != null && item != Items.AIR) {
				out.add(new ItemStack(item));
			}
		}

		return out;
	}

	private ItemStack rotatingStack(List<ItemStack> pool) {
		if (pool == null || pool.isEmpty()) {
			return ItemStack.EMPTY;
		}

		long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
		// Picks the member shown for the current 10-tick period and copies it, so the stack stored
		// in hoveredStack is separate from the pool.
		return pool.get((int) ((time / 10L) % pool.size())).copy();
	}

	/**
	 * Showcase stacks for the fish_loot token. The pool is rebuilt on each call, including every
	 * inline icon draw.
	 */
	private static List<ItemStack> fishingLootPool() {
		return stacks(
				"lost_saga_item:fish_bread",
				"lost_saga_item:empty_clip",
				"lost_saga_item:champs_punching_bag",
				"lost_saga_item:golden_el_dorado_idol",
				"lost_saga_item:military_tent",
				"lost_saga_item:rusty_ninja_star",
				"lost_saga_item:ice_ornament",
				"lost_saga_item:express_rice_cooker",
				"lost_saga_item:moai_statue",
				"lost_saga_item:mecha_fish",
				"lost_saga_item:rhythmic_cuttlefish",
				"lost_saga_item:gold_fish",
				"lost_saga_item:treasure_chest",
				"lost_saga_item:timespace_cube",
				"lost_saga_item:space_whale",
				"lost_saga_item:dev_k_bot"
		);
	}

	/**
	 * Showcase stacks for the up_random token.
	 */
	private static List<ItemStack> relicUpgradeShowcasePool() {
		return stacks(
				"lost_saga_item:up_map",
				"lost_saga_item:up_speed",
				"lost_saga_item:up_jump",
				"lost_saga_item:up_glow",
				"lost_saga_item:up_ore",
				"lost_saga_item:up_luck",
				"lost_saga_item:up_shriek",
				"lost_saga_item:up_energy"
		);
	}

	/**
	 * Vanilla shovels cycled by the shovel token.
	 */
	private static List<ItemStack> shovelShowcasePool() {
		return List.of(
				new ItemStack(Items.WOODEN_SHOVEL),
				new ItemStack(Items.IRON_SHOVEL),
				new ItemStack(Items.GOLDEN_SHOVEL),
				new ItemStack(Items.DIAMOND_SHOVEL),
				new ItemStack(Items.NETHERITE_SHOVEL)
		);
	}

	/**
	 * Built from item ids in the same way as the other pools, dropping any id that does not
	 * resolve.
	 */
	private static List<ItemStack> relicLootPool() {
		return stacks(
				"lost_saga_item:summer_uniform",
				"lost_saga_item:maid_apron",
				"lost_saga_item:princess_mermaid",
				"lost_saga_item:iron_case",
				"lost_saga_item:tortoise_shell",
				"lost_saga_item:time_space_shovel",
				"lost_saga_item:mecha_fish_mk3",
				"lost_saga_item:ancient_flute",
				"lost_saga_item:hibernating_polar_bear",
				"lost_saga_item:skadi_crystal",
				"lost_saga_item:nuke_fossil",
				"lost_saga_item:blue_dragon_wing",
				"lost_saga_item:phoenix_feather",
				"lost_saga_item:devk_plushie",
				"lost_saga_item:golden_dragonfly"
		);
	}

	private static List<ItemStack> gearShowcasePool() {
		// Choices from GearChestHandler come first, followed by the fixed extra weapons.
		List<ItemStack> out = stacksFromItems(GearChestHandler.getGearTicketChoicePool());

		out.addAll(stacks(
				"lost_saga_item:lich_scythe",
				"lost_saga_item:stranger_book",
				"lost_saga_item:bari_fan",
				"lost_saga_item:mephisto_sword",
				"lost_saga_item:kaito_wand",
				"lost_saga_item:fresut_wp",
				"lost_saga_item:demon_lord_axe",
				"lost_saga_item:floria_staff"
		));

		return out;
	}

	private static List<ItemStack> medalShowcasePool() {
		// Carousel content for the medal topic, taken from MedalChestHandler's pool.
		return stacksFromItems(MedalChestHandler.getMedalPool());
	}

	private static String txt(String... lines) {
		// Each argument becomes one paragraph for renderRichText, and "" arguments become 8 px
		// blank gaps.
		return String.join("\n", lines);
	}

	/**
	 * Drops null items so a missing registry object does not reach the recipe lookup.
	 */
	private static List<Item> recipes(Item... items) {
		List<Item> out = new ArrayList<>();

		for (Item item : items) {
			if (item != null) {
				out.add(item);
			}
		}

		return out;
	}

	/**
	 * Each entry is a bullet line with an inline icon and a chance, followed by a plain price line
	 * for ranks F and SSS. Tokens that do not resolve print as text.
	 */
	private static String fishingLootListText() {
		return txt("※ @fish_bread 4D Taiyaki | 6.25%", "F: 2 Peso | SSS: 30 Peso",
				"※ @empty_clip Empty Clip | 6.25%", "F: 3 Peso | SSS: 50 Peso",
				"※ @champs_punching_bag Wild Punching Bag | 6.25%", "F: 3 Peso | SSS: 50 Peso",
				"※ @golden_el_dorado_idol Golden El Dorado Idol | 6.25%", "F: 3 Peso | SSS: 60 Peso",
				"※ @military_tent Military Tent | 6.25%", "F: 3 Peso | SSS: 60 Peso",
				"※ @rusty_ninja_star Rusty Shuriken | 6.25%", "F: 4 Peso | SSS: 70 Peso",
				"※ @ice_ornament Ice Ornament | 6.25%", "F: 4 Peso | SSS: 70 Peso",
				"※ @express_rice_cooker Express Rice Cooker | 6.25%", "F: 4 Peso | SSS: 70 Peso",
				"※ @moai_statue Moai Statue | 3%", "F: 4 Peso | SSS: 80 Peso",
				"※ @a_dud A Dud | 3%", "F: 4 Peso | SSS: 80 Peso",
				"※ @extra_sour_lemon MC Penalty Lemon! | 3%", "F: 4 Peso | SSS: 80 Peso",
				"※ @mecha_fish Mecha Fish | 3%", "F: 5 Peso | SSS: 90 Peso",
				"※ @poets_mandolin Wandering Bard's Mandolin | 3%", "F: 5 Peso | SSS: 90 Peso",
				"※ @long_necked_giraffe Long Necked Giraffe | 3%", "F: 5 Peso | SSS: 90 Peso",
				"※ @familiar_afro Familiar Afro | 3%", "F: 5 Peso | SSS: 90 Peso",
				"※ @game_winning_ball Home Run Ball | 3%", "F: 5 Peso | SSS: 90 Peso",
				"※ @mecha_fish_20 Mecha Fish 2.0 | 3%", "F: 5 Peso | SSS: 100 Peso",
				"※ @blackbean_noodles Super Space-time spot handmade | 3%", "F: 5 Peso | SSS: 100 Peso",
				"※ @dignified_earth_spirit Dignified Earth Spirit | 0.652%", "F: 6 Peso | SSS: 120 Peso",
				"※ @friendly_water_spirit Friendly Water Spirit | 0.652%", "F: 6 Peso | SSS: 120 Peso",
				"※ @passionate_fire_spirit Passionate Fire Spirit | 0.652%", "F: 6 Peso | SSS: 120 Peso",
				"※ @relaxed_wind_spirit Relaxed Wind Spirit | 0.652%", "F: 6 Peso | SSS: 120 Peso",
				"※ @curious_ghost Curious Ghost | 0.652%", "F: 7 Peso | SSS: 130 Peso",
				"※ @sealed_giggle_box Sealed Giggle Box | 0.652%", "F: 8 Peso | SSS: 150 Peso",
				"※ @time_space_compass Time Space Compass | 0.652%", "F: 8 Peso | SSS: 150 Peso",
				"※ @upside_down_boar Upside Down Boar | 0.652%", "F: 8 Peso | SSS: 150 Peso",
				"※ @just_cube Just Cube | 0.652%", "F: 8 Peso | SSS: 160 Peso",
				"※ @atlantean_pendant Pendant of the Lost Continent | 0.652%", "F: 8 Peso | SSS: 160 Peso",
				"※ @rhythmic_cuttlefish Squid full of Rhythm | 0.652%", "F: 8 Peso | SSS: 160 Peso",
				"※ @four_leaf_clover Four Leaf Clover | 0.652%", "F: 9 Peso | SSS: 170 Peso",
				"※ @space_polar_bear Space Polar Bear | 0.652%", "F: 9 Peso | SSS: 170 Peso",
				"※ @galaxy_tour_bus Milky Way Tour Bus | 0.652%", "F: 9 Peso | SSS: 170 Peso",
				"※ @dazzling_rainbow Dazzling Rainbow | 0.652%", "F: 9 Peso | SSS: 170 Peso",
				"※ @mermaid_prince Mermaid Prince | 0.652%", "F: 9 Peso | SSS: 180 Peso",
				"※ @prankster_penguin Prankster Penguin | 0.652%", "F: 9 Peso | SSS: 180 Peso",
				"※ @miniature_time_gate Miniature Time Gate | 0.652%", "F: 10 Peso | SSS: 200 Peso",
				"※ @nuclear_bomb_debris Nuclear Bomb Debris | 0.652%", "F: 10 Peso | SSS: 200 Peso",
				"※ @shooting_star Shooting Star | 0.652%", "F: 12 Peso | SSS: 240 Peso",
				"※ @learner_ufo Beginner Driver UFO | 0.652%", "F: 13 Peso | SSS: 260 Peso",
				"※ @super_computer Super Computer | 0.652%", "F: 14 Peso | SSS: 280 Peso",
				"※ @time_lost_engine Time Lost Engine | 0.652%", "F: 15 Peso | SSS: 300 Peso",
				"※ @gold_fish Ultra Rare Max Limitied Edition Unique Fish | 1%", "F: 20 Peso | SSS: 400 Peso",
				"※ @treasure_chest Treasure Chest | 1%", "F: 25 Peso | SSS: 500 Peso",
				"※ @timespace_cube Time Space Cube | 1%", "F: 30 Peso | SSS: 600 Peso",
				"※ @space_whale Space Whale | 1%", "F: 40 Peso | SSS: 800 Peso",
				"※ @dev_k_bot Dev K Bot | 1%", "F: 50 Peso | SSS: 1000 Peso"
		);
	}

	/**
	 * Same two-line layout as the fishing list. The last entry's price line also describes the
	 * trap.
	 */
	private static String relicLootListText() {
		return txt("※ @clod_of_soil Clod of Soil | 30%", "F: 0 Peso | SSS: 0 Peso",
				"※ @class_note Class Note | 2.78%", "F: 4 Peso | SSS: 81 Peso",
				"※ @dead_battery Dead Battery | 2.78%", "F: 4 Peso | SSS: 81 Peso",
				"※ @old_soda_bottle Old Soda Bottle | 2.78%", "F: 5 Peso | SSS: 95 Peso",
				"※ @loosen_rope Loosen Rope | 2.78%", "F: 5 Peso | SSS: 95 Peso",
				"※ @summer_uniform Summer Uniform | 2.78%", "F: 5 Peso | SSS: 108 Peso",
				"※ @empty_booster_supply Empty Booster Supply | 2.78%", "F: 5 Peso | SSS: 108 Peso",
				"※ @leftover_rice_bowl Leftover Rice Bowl | 2.78%", "F: 5 Peso | SSS: 108 Peso",
				"※ @maid_apron Maid Apron | 2.78%", "F: 6 Peso | SSS: 122 Peso",
				"※ @lost_wig Lost Wig | 2.78%", "F: 6 Peso | SSS: 122 Peso",
				"※ @lonely_hearth Lonely Hearth | 2.78%", "F: 6 Peso | SSS: 122 Peso",
				"※ @iron_case Iron Case | 2.78%", "F: 7 Peso | SSS: 135 Peso",
				"※ @rusty_key Rusty Key | 2.78%", "F: 7 Peso | SSS: 135 Peso",
				"※ @red_velvet_book Red Velvet Book | 2.78%", "F: 7 Peso | SSS: 149 Peso",
				"※ @broken_alarm_clock Broken Alarm Clock | 2.78%", "F: 7 Peso | SSS: 149 Peso",
				"※ @princess_mermaid Princess Mermaid | 2.78%", "F: 8 Peso | SSS: 162 Peso",
				"※ @hollow_magic_lamp Hollow Magic Lamp | 2.78%", "F: 8 Peso | SSS: 162 Peso",
				"※ @locked_case Locked Case | 2.78%", "F: 8 Peso | SSS: 162 Peso",
				"※ @ancient_canned_gods Ancient Canned Gods | 2.78%", "F: 9 Peso | SSS: 176 Peso",
				"※ @tortoise_shell Tortoise Shell | 3%", "F: 11 Peso | SSS: 216 Peso",
				"※ @ramen_cup Ramen Cup | 3%", "F: 11 Peso | SSS: 216 Peso",
				"※ @dj_doo DJ Doo | 3%", "F: 11 Peso | SSS: 230 Peso",
				"※ @priest_robe_fabric Priest Robe Fabric | 3%", "F: 12 Peso | SSS: 243 Peso",
				"※ @starbase_print Starbase Print | 3%", "F: 12 Peso | SSS: 243 Peso",
				"※ @ancient_flute Ancient Flute | 3%", "F: 13 Peso | SSS: 257 Peso",
				"※ @angelic_halo_pieces Angelic Halo Pieces | 3%", "F: 14 Peso | SSS: 270 Peso",
				"※ @mecha_fish_mk3 Mecha Fish MK3 | 3%", "F: 14 Peso | SSS: 284 Peso",
				"※ @time_space_shovel Time Space Shovel | 3%", "F: 15 Peso | SSS: 297 Peso",
				"※ @time_space_radio Time Space Radio | 3%", "F: 15 Peso | SSS: 297 Peso",
				"※ @love_letter Love Letter | 1.5%", "F: 18 Peso | SSS: 351 Peso",
				"※ @forest_fruit Forest Fruit | 1.5%", "F: 19 Peso | SSS: 378 Peso",
				"※ @snow_flack Snow Flack | 1.5%", "F: 20 Peso | SSS: 405 Peso",
				"※ @jack_o_lantern Jack O Lantern | 1.5%", "F: 23 Peso | SSS: 459 Peso",
				"※ @covert_operation_instruction Covert Operation Instruction | 1.5%", "F: 24 Peso | SSS: 486 Peso",
				"※ @ifrit_crack Ifrit Crack | 1.5%", "F: 26 Peso | SSS: 513 Peso",
				"※ @invitation_to_hell Invitation To Hell | 1.5%", "F: 27 Peso | SSS: 540 Peso",
				"※ @hibernating_polar_bear Hibernating Polar Bear | 1.5%", "F: 28 Peso | SSS: 567 Peso",
				"※ @nuke_fossil Nuke Fossil | 1.5%", "F: 30 Peso | SSS: 594 Peso",
				"※ @skadi_crystal Skadi Crystal | 1.5%", "F: 30 Peso | SSS: 608 Peso",
				"※ @golden_dragonfly Golden Dragonfly | 0.833%", "F: 64 Peso | SSS: 1283 Peso",
				"※ @devk_plushie DevK Plushie | 0.833%", "F: 68 Peso | SSS: 1350 Peso",
				"※ @devk_fosil DevK Fossil | 0.833%", "F: 74 Peso | SSS: 1485 Peso",
				"※ @phoenix_feather Phoenix Feather | 0.833%", "F: 78 Peso | SSS: 1553 Peso",
				"※ @blue_dragon_wing Blue Dragon Wing | 0.833%", "F: 81 Peso | SSS: 1620 Peso",
				"※ @time_space_laser_misslie Time Space Laser Missile | 0.833%", "F: 88 Peso | SSS: 1755 Peso",
				"※ @ancient_tnt Ancient TNT | 2.5%", "F: 0 Peso | SSS: 0 Peso | Trap: explodes after being triggered."
		);
	}

	private static List<GuideNode> buildEntries() {
		List<GuideNode> list = new ArrayList<>();

		// Each root takes a title, a list icon, the page text and the items whose crafting recipes
		// are appended below the text.
		GuideNode start = GuideNode.root("How to Start", s(Items.BOOK), txt(
				"※ Open @starterpack_gift Starterpack Gift to get a random starter Weapon, Armor, Helmet, Accessory, and Medal.",
				"※ Press [~] to open the Gear Set GUI.",
				"※ Press [G] to open Medal Slots.",
				"※ Press [Y] to open the Fishing GUI.",
				"※ Press [V] to open the Quest GUI.",
				"※ Loot chests to get Gear Chest, Medal Chest, or Lost Saga items.",
				"※ You can also earn Peso from Fishing or Relic Hunting, then trade with DevK or Maid in villages."
		), List.of());
		// Roots appear in the list in the order they are added here. Children can be attached
		// before or after a root is added, because the same object is shared.
		list.add(start);

		// withCarousel returns the node itself, so it can be chained when the root is created.
		GuideNode gear = GuideNode.root("How to Get Gear & Weapon", s(LostSagaItemModItems.GEAR_CHEST.get()), txt(
				"※ @gear_chest Gear Chest: open it to get random gear with random stats.",
				"How to get: loot chests, quests, Fishing or Relic Hunting, Vault, Decorated Pot, DevK trade, or Maid trade.",
				"※ @gear_ticket Gear Ticket: use it to choose one gear directly.",
				"How to get: quests, Daily Gift, and special rewards.",
				"[!] Weapons have a lower chance than regular gear from any Gear Chest gacha."
		), recipes(LostSagaItemModItems.GEAR_CHEST.get(), LostSagaItemModItems.GEAR_TICKET.get())).withCarousel(gearShowcasePool());

		// A texture child shows a sprite in the list instead of an item and gets no icon tooltip.
		gear.addTextureChild("How to Use Gear", tex("minecraft:textures/gui/sprites/hud/armor_empty.png"), txt(
				"※ Press [~] to open the Gear Slot GUI, which contains Set 1 to Set 10. You can change this key in the Lost Saga GUI key settings.",
				"",
				"※ Place each gear in the correct slot type. Armor only fits Armor slots, Helmet only fits Helmet slots, and Accessory only fits Accessory slots.",
				"",
				"※ A player can only use 3 active gear skills or passives from the current set at the same time. Swap to another set to use a different build."
		), recipes(LostSagaItemModItems.GEAR_SLOT.get()));

		gear.addChild("How to Cast Skill Gear", s(LostSagaItemModItems.KNIGHT_CAPE.get()), txt(
				"※ Use [Z] for Armor, [X] for Helmet, and [C] for Accessory.",
				"* You can change these keys in the Lost Saga Cast Key controls.",
				"",
				"※ Casting a skill consumes Gauge based on that skill cost.",
				"",
				"※ Some skills cannot be cast in certain states, for example while airborne or while another action blocks casting.",
				"",
				"※ Some skills briefly stop movement during the cast animation."
		), List.of());

		gear.addChild("How to Passive Skill", s(LostSagaItemModItems.KNIGHT_ARMOR.get()), txt(
				"※ Passive Skill: passive effects do not need a key button to cast.",
				"",
				"※ Passive effects do not consume Gauge, but some passives must be filled or charged before they activate.",
				"",
				"※ Passive gear gives stronger stat value than normal cast-skill gear.",
				"",
				"※ Some passives reset or stop when the player swaps to another set."
		), List.of());

		gear.addChild("How to Cast Skill Weapon", s(LostSagaItemModItems.KNIGHT_SWORD.get()), txt(
				"※ @knight_sword Melee Weapon Type: uses normal hit attacks from player attributes and can use weapon enchantments.",
				"",
				"※ @fire_mage_staff Staff / Item Weapon Type: does not mainly use normal player attributes, but can scale with Lost Saga Skill Attack.",
				"",
				"※ R-Click, Shift + R-Click, or Jump + R-Click: some weapons can cast extra skills. These skills consume Gauge and may use separate cooldowns from other casts."
		), List.of());

		gear.addChild("How to Gauge", s(LostSagaItemModItems.MEDAL_GAUGE_1.get()), txt(
				"※ Gauge fills by 1 point every 5 seconds.",
				"",
				"※ The default maximum Gauge is 10, but Gauge Medals can increase the maximum.",
				"",
				"※ @medal_gauge_1 Medal BG increases maximum Gauge to 11.",
				"※ @medal_gauge_2 Medal MG increases maximum Gauge to 12.",
				"※ @medal_gauge_3 Medal LTG increases maximum Gauge to 13.",
				"※ @medal_gauge_4 Medal GEN increases maximum Gauge to 14.",
				"※ @medal_gauge_5 Medal GOLS increases maximum Gauge to 15.",
				"",
				"※ Gauge Medals can be obtained from high-level DevK trades and Thunderbird Boss drops with a small chance.",
				"",
				"※ Gauge Medals do not stack together. If the player equips Gauge Medal 1 and Gauge Medal 2, only the highest Gauge Medal is counted."
		), List.of());

		// The gear root has 5 children, which is what pushes the open list past 15 rows.
		list.add(gear);

		GuideNode swap = GuideNode.root("How to Swap Set", s(LostSagaItemModItems.GEAR_SLOT.get()), txt(
				"※ Swap: players can swap Set 1 to Set 10 using three mechanics: Number Keys, Wheel Button, and Slot Buttons.",
				"",
				"※ Number Keys: the default swap keys are [1] to [0]. You can change them in the Lost Saga Slot key settings.",
				"",
				"※ Swap Wheel: hold [F] to open the wheel, hover the mouse toward a set, then release to swap automatically. You can change this key in the Lost Saga Wheel key settings.",
				"",
				"※ Slot Buttons: press [~] to open the Gear Slot GUI. Pressing S1 to S10 inside the GUI can also swap directly to that set."
		), recipes(LostSagaItemModItems.GEAR_SLOT.get()));

		swap.addChild("How to Get Gear Slot", s(LostSagaItemModItems.GEAR_SLOT.get()), txt(
				"※ Gear Slot: use or right-click @gear_slot Gear Slot to unlock 1 additional set slot, up to 10 total sets.",
				"",
				"※ Gear Slot can be obtained from progression quests, slot unlock rewards, supported structure loot, rare chest loot pools, Maid trade, DevK trade, Thunderbird Boss rewards, and special rewards.",
				"",
				"※ Each Gear Slot unlock adds one Armor slot, one Helmet slot, and one Accessory slot for the next set."
		), recipes(LostSagaItemModItems.GEAR_SLOT.get()));

		list.add(swap);

		GuideNode medal = GuideNode.root("How to Get Medal", s(LostSagaItemModItems.MEDAL_CHEST.get()), txt(
				"※ @medal_chest Medal Chest: open it to get a random Medal.",
				"How to get: loot chests, daily quests, main quests, DevK rewards, Maid trade, Fishing special loot, Thunderbird Boss rewards, and other special sources.",
				"",
				"※ Special Medals can only come from exclusive DevK trades, Thunderbird Boss, quests, Fishing milestones, Relic Hunting milestones, or advanced progression rewards.",
				"",
				"※ Medals can give combat stats, cooldown bonuses, Gauge bonuses, activity bonuses, or resistance effects depending on the medal."
		), recipes(LostSagaItemModItems.MEDAL_CHEST.get())).withCarousel(medalShowcasePool());

		medal.addTextureChild("How to Use Medal", tex("curios:textures/slot/slot_medal_slot.png"), txt(
				"※ Medals can be equipped in the Curios GUI @curios, usually on the left side of the player inventory screen.",
				"",
				"※ Press [G] to open Curios, then place a Medal there. The medal activates automatically while equipped. You can change the Curios key in the controls settings.",
				"",
				"※ Make sure the medal slot is unlocked before trying to equip more medals."
		), List.of());

		medal.addChild("How to Get Medal Slot", s(LostSagaItemModItems.MEDAL_SLOT.get()), txt(
				"※ Every player starts with only 1 Medal Slot out of 6 maximum slots.",
				"",
				"※ @medal_slot Medal Slot can be obtained from progression quests, Fishing or Peso quests, DevK quests, BGM Collector quest, daily rewards, special rewards, and boss rewards.",
				"",
				"※ Use or right-click @medal_slot Medal Slot to unlock 1 additional Medal Slot. It cannot go above 6."
		), recipes(LostSagaItemModItems.MEDAL_SLOT.get()));

		medal.addTextureChild("Rarity Medal", tex("lost_saga_item:textures/item/unique_medal.png"), txt(
				"※ Medal value depends on rarity, source, and effect.",
				"",
				"※ Normal medals usually come from Medal Chest.",
				"",
				"※ Special medals usually come from bosses, high-level trades, milestones, or hard quests.",
				"",
				"※ Activity medals such as Fishing and Relic Hunting medals are best used only when farming that activity."
		), List.of());

		list.add(medal);

		GuideNode peso = GuideNode.root("How to Get Peso", s(LostSagaItemModItems.PESO.get()), txt(
				"※ Peso can be obtained from Fishing loot, Relic Hunting, and chance drops from killing undead mobs.",
				"※ Peso can be used to trade with DevK and Maid for the items you want.",
				"※ Check your Peso Wallet at the bottom of your inventory. Press [+] to deposit all Peso from your inventory, or [-] to withdraw one stack of Peso."
		), List.of());

		list.add(peso);

		GuideNode quest = GuideNode.root("How to Clear Quest", s(Items.WRITABLE_BOOK), txt(
				"※ Press [V] to open the Quest GUI.",
				"※ Clear quest Part 1, Part 2, and Part 3 to get rewards.",
				"※ Check Daily Quests. They reset every 24 hours. Complete all three Daily Quests to receive @daily_gift Daily Gift."
		), List.of());

		list.add(quest);

		// The first paragraph is a recipe marker, so this page starts with the rod's crafting grid
		// when one exists.
		GuideNode fishing = GuideNode.root("How to Fishing", s(LostSagaItemModItems.MOONLIGHT_FISHING_ROD.get()), txt(
				"@@recipe:moonlight_fishing_rod",
				"※ Press [Y] to open the Fishing GUI for selling or choosing bait.",
				"※ Use @moonlight_fishing_rod Moonlight Fishing Rod to get Lost Saga Fishing Loot, but it needs bait.",
				"@worm_bait Worm Bait: 50% chance to get @fish_bone Fish Bone.",
				"@lunar_bait Lunar Bait: 100% chance to get fish loot.",
				"※ Fishing can give @fish_loot Fishing Loot with random rank F to SSS. Sell price changes based on fish item rarity and rank."
		), List.of());

		fishing.addChild("How to Get Bait", s(LostSagaItemModItems.LUNAR_BAIT.get()), txt(
				"※ @worm_bait Worm Bait: loot, trade, kill zombies, or break dirt.",
				"",
				"※ @lunar_bait Lunar Bait: loot, trade, or crafting.",
				"",
				"@@recipe:lunar_bait"
		), List.of());

		fishing.addChild("Moonlight Fishing Upgrades", s(LostSagaItemModItems.UP_LOOT.get()), txt(
				"※ Moonlight fishing bonuses now come only from the five Upgrade Slots. Fishing medals no longer affect catch loot.",
				"",
				"※ @up_peso UP PESO: +10% chance for one extra item per catch. Maximum 5 installed.",
				"※ @up_exp UP EXP: doubles Fishing EXP. Maximum 1 installed.",
				"※ @up_lure UP LURE: reduces the catch waiting time. Maximum 5 installed.",
				"※ @up_luck_sea UP Luck Sea: +10% fishing rarity luck. Improves fish and Lootable tiers. Maximum 5 installed. Minecraft Luck does not affect this.",
				"※ @up_loot UP Lootable: replaces normal fish rewards with a rarity-based item pool. Maximum 1 installed.",
				"",
				"※ Worm Bait keeps its Fish Bone chance even while UP Lootable is installed.",
				"※ Upgrade Slots unlock at Fishing Levels 5, 10, 20, 30, and 40."
		), List.of());

		fishing.addChild("Fishing Loot List", s(LostSagaItemModItems.FISH_BREAD.get()), fishingLootListText(), List.of());

		list.add(fishing);

		GuideNode relic = GuideNode.root("How to Relic Hunting", s(LostSagaItemModItems.METAL_DETECTOR.get()), txt(
				"※ Craft @metal_detector Metal Detector and place it in the left hand or shield slot to enter Relic Hunting Mode. Dig at 0 block or at the X sign in the Locator GUI.",
				"",
				"※ Dig with @shovel Shovel for faster progress. Better shovel rarity gives faster digging.",
				"",
				"@@recipe:metal_detector",
				"※ Hover the Metal Detector icon and hold Shift to open the Detector GUI.",
				"",
				"※ In the Detector GUI, press [?] to see Relic Hunting level rewards.",
				"",
				"※ Special Dig appears randomly after several digs. It can spawn inside caves and rewards double EXP, double Peso, and higher-tier loot.",
				"",
				"※ Detector energy drains while Relic Mode is active. Normal drain is about 1% every 10 seconds. With UpEnergy, it becomes about 1% every 20 seconds. Fill the detector with Redstone Dust; 1 dust restores 5% energy. Power Detector has Unlimited Energy.",
				"",
				"※ Upgrade the Metal Detector to gain benefits from @up_random upgrades."
		), List.of());

		relic.addChild("How to Get Special Detector", s(LostSagaItemModItems.METAL_DIAMOND.get()), txt(
				"※ Other detector variants have different bonuses.",
				"※ @metal_red Power Detector: Unlimited Energy.",
				"※ @metal_diamond Elite Detector: Energy +150% and double Relic EXP.",
				"※ @metal_gold Shiny Detector: Energy +150% and no trash loot.", "How to get: Bastion loot or Piglin trade with a low chance.",
				"※ @metal_ender Ender Detector: Energy +150% and teleport ability.", "How to get: Daily Gift or End-structure loot."
		), recipes(LostSagaItemModItems.METAL_DIAMOND.get(), LostSagaItemModItems.METAL_RED.get()));

		// A single-line description passed without txt. The grids for the 8 upgrade items follow
		// it.
		relic.addChild("How to Upgrade", s(LostSagaItemModItems.UP_SPEED.get()), "※ Relic upgrades strengthen the detector.",
				recipes(
						LostSagaItemModItems.UP_MAP.get(), LostSagaItemModItems.UP_GLOW.get(), LostSagaItemModItems.UP_JUMP.get(),
						LostSagaItemModItems.UP_LUCK.get(), LostSagaItemModItems.UP_ORE.get(), LostSagaItemModItems.UP_SPEED.get(),
						LostSagaItemModItems.UP_SHRIEK.get(), LostSagaItemModItems.UP_ENERGY.get()
				));

		relic.addChild("Relic Hunting Medal Bonus", s(LostSagaItemModItems.MEDAL_RELIC_50.get()), txt(
				"※ @medal_relic_10 Medal Relic 10: gives Regeneration II while using a powered Metal Detector.",
				"How to get: Relic Hunting Level 10 milestone reward.",
				"",
				"※ @medal_relic_30 Medal Relic 30: 30% chance to double dig loot.",
				"How to get: Relic Hunting Level 30 milestone reward.",
				"",
				"※ @medal_relic_50 Medal Relic 50: breaks blocks in a 5x5 area while digging.",
				"How to get: Relic Hunting Level 50 milestone reward.",
				"",
				"※ @medal_diamond Medal Diamond: triggers Special Dig faster, after every 3 digs.",
				"How to get: Dig 1000 relic items quest reward."
		), List.of());

		relic.addChild("Relic Item Loot", s(LostSagaItemModItems.CLOD_OF_SOIL.get()), relicLootListText(), List.of());

		list.add(relic);

		GuideNode upgrade = GuideNode.root("How to Upgrade Stat Gear", s(LostSagaItemModItems.DIMENSIONAL_ANVIL.get()), txt(
				"※ Craft @dimensional_anvil Dimensional Anvil to upgrade gear and weapon stats up to +30.",
				"※ Use @dimensional_shard Dimensional Shard to increase stats with XP level cost. The result can go up or down depending on chance.",
				"※ Use @enhance_card Enhance Card with no XP cost. Success chance depends on the 50%, 75%, or 100% card.",
				"@@recipe:dimensional_anvil"
		), List.of());

		upgrade.addChild("How to Get Dimensional Shard", s(LostSagaItemModItems.DIMENSIONAL_SHARD.get()), txt(
				"※ @dimensional_shard Dimensional Shard can come from mining, chest loot, Fishing special loot, Relic Hunting, quests, daily rewards, DevK gifts, NPC trades, and boss rewards.",
				"※ Mining @dimensional_ore Dimensional Ore from Y -16 to Y 64.",
				"※ Mining @dimensional_deepslate_ore Deepslate Dimensional Ore from Y -64 to Y -16."
		), List.of());

		upgrade.addChild("How to Get Enhance Card", s(LostSagaItemModItems.ENHANCE_CARD_100.get()), txt(
				"※ @enhance_card Enhance Card: chest loot, quests, Daily Gift, DevK trade, Maid trade, and special gifts.",
				"※ Success chance depends on the 50%, 75%, or 100% card. Higher cards are harder to get."
		), recipes(LostSagaItemModItems.ENHANCE_CARD_50.get(), LostSagaItemModItems.ENHANCE_CARD_75.get(), LostSagaItemModItems.ENHANCE_CARD_100.get()));

		list.add(upgrade);

		GuideNode evo = GuideNode.root("How To Evolution Gear", s(LostSagaItemModItems.EVOLUTION_TABLE.get()), txt(
				"※ Craft @evolution_table Evolution Table and use @soul_stone Soul Stone or evolution materials to unlock special effects on supported gear.",
				"※ Click [?] in the GUI to check available Evolution Gear, or hold Shift on supported gear tooltip for evolution info."
		), recipes(LostSagaItemModItems.EVOLUTION_TABLE.get()));

		evo.addChild("How to Get Soul Stone", s(LostSagaItemModItems.SOUL_STONE.get()), txt(
				"※ @soul_stone Soul Stone can be crafted from @soul_stone_shard Soul Stone Shard.",
				"※ It can also be found rarely in loot chests, Fishing, Relic Hunting, quests, DevK trade, or Maid trade.",
				"※ @soul_stone_shard Soul Stone Shard can be found as ore in caves.",
				"※ Mining @soul_stone_ore Soul Stone Ore from Y 0 to Y 16.",
				"※ Mining @soul_stone_deepslate_ore Deepslate Soul Stone Ore from Y -64 to Y 0.",
				"@@recipe:soul_stone"
		), List.of());

		list.add(evo);

		GuideNode devk = GuideNode.root("How to Find DevK", s(LostSagaItemModItems.DEVK_AFRO.get()), txt(
				"※ DevK can be found in villages with a high spawn chance.",
				"※ DevK trades use a random pool and reset every 24 hours.",
				"※ DevK trades are locked until you defeat DevK at certain levels.",
				"※ Hold Peso in your hand to lure DevK and make him follow you."
		), List.of());

		devk.addChild("How to Fight DevK", s(LostSagaItemModItems.DEVK_GIFT_5.get()), txt(
				"※ Click the Fight button, then start the fight to make DevK enter Angry Mode for 3 minutes.",
				"※ Each DevK defeat increases his level. If the timer runs out, his level stays the same and his skill set does not change.",
				"※ Defeated DevK drops DevK Gift based on level.",
				"@devk_gift_1 DevK Gift 1: Level 1 - 20.",
				"@devk_gift_2 DevK Gift 2: Level 21 - 40.",
				"@devk_gift_3 DevK Gift 3: Level 41 - 60.",
				"@devk_gift_4 DevK Gift 4: Level 61 - 80.",
				"@devk_gift_5 DevK Gift 5: Level 81 - 100.",
				"※ Multiple players can receive gifts if they are inside the fight area."
		), List.of());

		list.add(devk);

		GuideNode maid = GuideNode.root("How to Find Maid", s(LostSagaItemModItems.MAID_BROOM.get()), txt(
				"※ Maid can be found in villages, outposts, and woodland mansions with a high spawn chance.",
				"※ Maid can sell utility items, Lost Saga items, and vanilla items.",
				"※ Maid can sell @compass Compass with coordinates to a structure. The compass points you to that structure location.",
				"※ The target structure is generated randomly if that structure exists in world data."
		), List.of());

		list.add(maid);

		GuideNode mephisto = GuideNode.root("How to Find Mephisto", s(LostSagaItemModItems.MEPHISTO_SWORD.get()), txt(
				"※ Mephisto can be found in Nether Fortress, or he can spawn near you if you stay in the Nether long enough.",
				"※ Mephisto can trade item-for-item rewards, including some overpowered items."
		), List.of());

		list.add(mephisto);

		GuideNode thunderbird = GuideNode.root("How to Summon Thunderbird Boss", s(LostSagaItemModItems.SUMMON_THUNDERBIRD_BOSS.get()), txt(
				"※ Use @summon_thunderbird_boss Thunderbird Boss Summon item to summon the boss.",
				"※ Boss stats: @heart Health 200, @armor Armor 5, Armor Toughness 2, and strong attack damage.",
				"※ Thunderbird Boss Summon can be found in loot chests with a low chance, DevK trade, Mephisto trade, or quests.",
				"※ Drop: @gear_chest Gear Chest x3, @gear_slot Gear Slot x1, @medal_chest Medal Chest x3, @dimensional_shard Dimensional Shard x100-500, and @soul_stone Soul Stone x1-5.",
				"※ Bonus Drop: @duck_coin Duck Coin, @enhance_card Enhance Card, @gear_chest_30 Gear Chest +30, @medal_gauge_1 Medal Gauge 1, or @medal_gauge_2 Medal Gauge 2."
		), recipes(LostSagaItemModItems.SUMMON_THUNDERBIRD_BOSS.get()));

		list.add(thunderbird);

		// A root with a texture icon and an EMPTY item stack, so displayIcon is never reached for
		// it.
		GuideNode attribute = GuideNode.rootTexture("Attribute", tex("minecraft:textures/gui/sprites/hud/crosshair_attack_indicator_progress.png"), txt(
				"※ Attack Skill: increases damage from Armor, Helmet, Accessory, and Weapon skills that deal skill damage.",
				"※ Defense: increases Armor, Armor Toughness, and Knockback Resistance.",
				"※ Speed: increases movement speed.",
				"※ Dexterity: reduces fall damage.",
				"※ ArmorCD: reduces Armor skill cooldown.",
				"※ HelmCD: reduces Helmet skill cooldown.",
				"※ AccCD: reduces Accessory skill cooldown.",
				"* Stats come from equipped gear in the current set or from medals.",
				"---------------------------------------------------",
				"Armor Gear = Defense.",
				"Helmet Gear = Speed.",
				"Accessory Gear = Dexterity.",
				"* Passive Gear gives double stat value compared to Skill Gear."
		), List.of());

		list.add(attribute);

		// Fifteen roots are added in total, which exactly fills the 300 px list while every root
		// is collapsed.
		return list;
	}

	/**
	 * One guide topic. It has either an item icon or a texture icon, page text, recipe targets,
	 * optional carousel stacks and child topics. A null parent marks a root.
	 */
	private static class GuideNode {
		private final String title;
		private final ItemStack icon;
		private final ResourceLocation textureIcon;
		private final String description;
		private final List<Item> recipeTargets;
		private final List<ItemStack> carouselIcons = new ArrayList<>();
		private final List<GuideNode> children = new ArrayList<>();
		/**
		 * Set only by addChild/addTextureChild. List indentation, arrows, colours and selectNode
		 * all branch on whether it is null.
		 */
		private GuideNode parent;

		private GuideNode(String title, ItemStack icon, ResourceLocation textureIcon, String description, List<Item> recipeTargets) {
			this.title = title;
			this.icon = icon;
			this.textureIcon = textureIcon;
			this.description = description;
			this.recipeTargets = recipeTargets;
		}

		private static GuideNode root(String title, ItemStack icon, String description, List<Item> recipeTargets) {
			return new GuideNode(title, icon, null, description, recipeTargets);
		}

		private static GuideNode rootTexture(String title, ResourceLocation textureIcon, String description, List<Item> recipeTargets) {
			return new GuideNode(title, ItemStack.EMPTY, textureIcon, description, recipeTargets);
		}

		/**
		 * Replaces any earlier carousel contents and drops null or empty stacks. It returns this
		 * for chaining.
		 */
		private GuideNode withCarousel(List<ItemStack> icons) {
			carouselIcons.clear();

			if (icons != null) {
				for (ItemStack stack : icons) {
					if (stack != null && !stack.isEmpty()) {
						carouselIcons.add(stack);
					}
				}
			}

			return this;
		}

		/**
		 * Creates the child, links it back to this node and appends it, so children keep their
		 * insertion order in the list and in search results.
		 */
		private GuideNode addChild(String title, ItemStack icon, String description, List<Item> recipeTargets) {
			GuideNode child = new GuideNode(title, icon, null, description, recipeTargets);
			child.parent = this;
			children.add(child);
			return child;
		}

		private GuideNode addTextureChild(String title, ResourceLocation textureIcon, String description, List<Item> recipeTargets) {
			GuideNode child = new GuideNode(title, ItemStack.EMPTY, textureIcon, description, recipeTargets);
			child.parent = this;
			children.add(child);
			return child;
		}
	}
}
