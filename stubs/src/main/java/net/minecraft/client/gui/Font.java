// Stand-in for the host's Font: written from this mod's calls, not the real host.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed-pitch font: glyphs are 6 pixels wide with their spacing, a space 4, and "§x" formatting codes
 * take no room.
 */
public class Font {
	public int width(String text) {
		if (text == null)
			return 0;
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u00a7') {
				i++;
				continue;
			}
			width += charWidth(c);
		}
		return width;
	}

	private static int charWidth(char c) {
		return c == ' ' ? 4 : 6;
	}

	/** The longest prefix of the text that fits in maxWidth. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u00a7') {
				i++;
				continue;
			}
			width += charWidth(c);
			if (width > maxWidth)
				return text.substring(0, i);
		}
		return text;
	}

	/** Word-wraps the text to lines no wider than maxWidth (a word longer than a line is cut). */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth))
			lines.add(Component.literal(line).getVisualOrderText());
		return lines;
	}

	private List<String> wrap(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (width(candidate) <= maxWidth) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0)
					lines.add(line.toString());
				line.setLength(0);
				while (width(word) > maxWidth && maxWidth > 0) {
					String head = plainSubstrByWidth(word, maxWidth);
					if (head.isEmpty())
						head = word.substring(0, 1);
					lines.add(head);
					word = word.substring(head.length());
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}
}
