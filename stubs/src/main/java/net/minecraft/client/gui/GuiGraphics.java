// Stand-in for the host's GuiGraphics: written from this mod's calls, not the real host.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ItemDecoratorHandler;

import org.joml.Vector3f;

/**
 * Draw calls are accepted and nothing is drawn. It keeps every text it was asked to draw, with where
 * it lands on the screen, and every tooltip, so what a frame would show can be read back.
 */
public class GuiGraphics {
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private final MultiBufferSource.BufferSource bufferSource;
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<String> drawnText = new ArrayList<>();
	private final List<float[]> drawnAt = new ArrayList<>();
	private final List<List<String>> tooltips = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	public int guiWidth() {
		return minecraft.getWindow().getGuiScaledWidth();
	}

	public int guiHeight() {
		return minecraft.getWindow().getGuiScaledHeight();
	}

	public PoseStack pose() {
		return pose;
	}

	public void flush() {
		bufferSource.endBatch();
	}

	public void enableScissor(int minX, int minY, int maxX, int maxY) {
		scissors.push(new int[] {minX, minY, maxX, maxY});
	}

	public void disableScissor() {
		if (scissors.isEmpty())
			throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text == null)
			return 0;
		drawnText.add(text);
		drawnAt.add(onScreen(x, y, x + font.width(text), y + 8));
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
		return drawString(font, text, (int) x, (int) y, color, dropShadow);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
	}

	public void drawCenteredString(Font font, String text, int x, int y, int color) {
		drawString(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void drawCenteredString(Font font, Component text, int x, int y, int color) {
		String s = text.getString();
		drawString(font, s, x - font.width(s) / 2, y, color, true);
	}

	public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
	}

	public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
	}

	public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
	}

	public void renderItem(ItemStack stack, int x, int y) {
	}

	public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
		renderItemDecorations(font, stack, x, y, null);
	}

	/** The count (or the given text), the durability bar, then the decorators registered for the item. */
	public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
		if (stack.isEmpty())
			return;
		if (stack.getCount() != 1 || text != null) {
			String count = text == null ? String.valueOf(stack.getCount()) : text;
			drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
		}
		if (stack.isDamaged())
			fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
		ItemDecoratorHandler.render(this, font, stack, x, y);
	}

	public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
		renderComponentTooltip(font, List.of(text), mouseX, mouseY);
	}

	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
		renderComponentTooltip(font, Screen.getTooltipFromItem(minecraft, stack), mouseX, mouseY);
	}

	public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
		if (lines.isEmpty())
			return;
		tooltips.add(lines.stream().map(Component::getString).toList());
		fill(mouseX + 12, mouseY - 12, mouseX + 12 + 200, mouseY - 12 + lines.size() * 10, 0xF0100010);
		int y = mouseY - 12;
		for (Component line : lines) {
			drawString(font, line, mouseX + 12, y, 0xFFFFFF, true);
			y += 10;
		}
	}

	/** Every text drawn so far, in order. */
	public List<String> drawnText() {
		return drawnText;
	}

	/** Where each text of drawnText() landed on the screen, through the pose: min x, min y, max x, max y. */
	public List<float[]> drawnAt() {
		return drawnAt;
	}

	/** The lines of each tooltip drawn so far, in order. */
	public List<List<String>> tooltips() {
		return tooltips;
	}

	private float[] onScreen(float minX, float minY, float maxX, float maxY) {
		Vector3f a = pose.last().pose().transformPosition(minX, minY, 0.0F, new Vector3f());
		Vector3f b = pose.last().pose().transformPosition(maxX, maxY, 0.0F, new Vector3f());
		return new float[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
	}
}
