// Stand-in for the host's Screen: written from this mod's calls, not the real host.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private GuiEventListener focused;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Called when the screen is shown: lays out the widgets, then posts ScreenEvent.Init.Post. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		children.clear();
		renderables.clear();
		focused = null;
		init();
		// Only the Post event is posted; the game's screen also posts ScreenEvent.Init.Pre before
		// init().
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
	}

	protected void init() {
	}

	public void tick() {
	}

	public void removed() {
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public boolean isPauseScreen() {
		return true;
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	private void addEventWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable)
			renderables.add(renderable);
		children.add(listener);
	}

	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		renderBackground(guiGraphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : new ArrayList<>(renderables))
			renderable.render(guiGraphics, mouseX, mouseY, partialTick);
	}

	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// A flat fill, unlike the game's screen, which draws its menu or in-world background here.
		guiGraphics.fill(0, 0, width, height, 0xC0101010);
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null)
			focused.setFocused(false);
		if (listener != null)
			listener.setFocused(true);
		focused = listener;
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// No Tab or arrow-key focus navigation, which the game's screen performs before passing
		// keys on.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
	}

	public boolean charTyped(char codePoint, int modifiers) {
		return focused != null && focused.charTyped(codePoint, modifiers);
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : new ArrayList<>(children)) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				return true;
			}
		}
		return false;
	}

	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// Releases and drags go to the focused child whatever the pointer, unlike the game, which
		// tracks dragging.
		return focused != null && focused.mouseReleased(mouseX, mouseY, button);
	}

	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		for (GuiEventListener child : children)
			if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
				return true;
		return false;
	}

	/** Shift counts as held while either Shift key is down on the keyboard. */
	public static boolean hasShiftDown() {
		long window = Minecraft.getInstance().getWindow().getWindow();
		return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
		// Always NORMAL; the game passes the advanced flag when advanced tooltips are switched on.
		return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
	}
}
