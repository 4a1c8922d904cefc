// Stand-in for the host's EditBox: written from this mod's calls, not the real host.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: typed characters go in at the cursor while it is focused and editable. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursorPos;
	private boolean bordered = true;
	private boolean editable = true;
	private int textColor = 0xE0E0E0;
	private int textColorUneditable = 0x707070;
	private Component hint;
	private Predicate<String> filter = value -> true;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	/**
	 * No change responder is notified here; the game's EditBox also notifies its responder after
	 * setting a value.
	 */
	public void setValue(String text) {
		if (!filter.test(text))
			return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursorPos = value.length();
	}

	/** Only values the filter accepts can be set or typed. */
	public void setFilter(Predicate<String> filter) {
		this.filter = filter;
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length)
			setValue(value);
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextColorUneditable(int color) {
		textColorUneditable = color;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public boolean canConsumeInput() {
		return visible && isFocused() && editable;
	}

	private void insertText(String text) {
		StringBuilder allowed = new StringBuilder();
		for (char c : text.toCharArray())
			if (c >= ' ' && c != 127 && c != '\u00a7')
				allowed.append(c);
		int room = maxLength - value.length();
		String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
		String newValue = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
		if (!filter.test(newValue))
			return;
		value = newValue;
		cursorPos += inserted.length();
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput())
			return false;
		insertText(Character.toString(codePoint));
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput())
			return false;
		// Only editing and cursor keys are handled; the game's EditBox also handles Shift
		// selection, Ctrl word jumps and Ctrl+A/C/V/X.
		switch (keyCode) {
			case GLFW.GLFW_KEY_BACKSPACE -> {
				if (cursorPos > 0 && filter.test(value.substring(0, cursorPos - 1) + value.substring(cursorPos))) {
					value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
					cursorPos--;
				}
			}
			case GLFW.GLFW_KEY_DELETE -> {
				if (cursorPos < value.length() && filter.test(value.substring(0, cursorPos) + value.substring(cursorPos + 1)))
					value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
			}
			case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
			case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
			case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
			case GLFW.GLFW_KEY_END -> cursorPos = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (!visible)
			return false;
		boolean inside = isMouseOver(mouseX, mouseY);
		setFocused(inside);
		return inside;
	}

	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		if (bordered)
			guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		int textX = bordered ? getX() + 4 : getX();
		int textY = bordered ? getY() + (height - 8) / 2 : getY();
		if (value.isEmpty() && hint != null && !isFocused())
			guiGraphics.drawString(font, hint, textX, textY, textColor, true);
		else
			guiGraphics.drawString(font, font.plainSubstrByWidth(value, width - 8), textX, textY, editable ? textColor : textColorUneditable, true);
	}
}
