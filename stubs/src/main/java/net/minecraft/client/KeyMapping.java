// Stand-in for the host's KeyMapping: written from this mod's calls, not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
	/** Every mapping made so far, by name. */
	static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

	private final String name;
	private final InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int keyCode, String category) {
		this(name, InputConstants.Type.KEYSYM, keyCode, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this.name = name;
		this.key = type.getOrCreate(keyCode);
		ALL.put(name, this);
	}

	/** A key went down: every mapping bound to it counts one click. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : ALL.values())
			if (mapping.key == key)
				mapping.clickCount++;
	}

	public static void set(InputConstants.Key key, boolean down) {
		for (KeyMapping mapping : ALL.values())
			if (mapping.key == key)
				mapping.setDown(down);
	}

	/** Every mapping goes up, its clicks kept (a screen opened). */
	public static void releaseAll() {
		for (KeyMapping mapping : ALL.values())
			mapping.setDown(false);
	}

	/** Each keyboard mapping is down as its key is held now (a screen closed). */
	public static void setAll() {
		long window = Minecraft.getInstance().getWindow().getWindow();
		for (KeyMapping mapping : ALL.values()) {
			if (mapping.key.getType() == InputConstants.Type.KEYSYM && mapping.key != InputConstants.UNKNOWN)
				mapping.setDown(InputConstants.isKeyDown(window, mapping.key.getValue()));
		}
	}

	public boolean consumeClick() {
		if (clickCount == 0)
			return false;
		clickCount--;
		return true;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean down) {
		this.isDown = down;
	}

	public boolean matches(int keyCode, int scanCode) {
		if (keyCode == InputConstants.UNKNOWN.getValue())
			return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
		return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
	}

	public boolean isActiveAndMatches(InputConstants.Key key) {
		return key != InputConstants.UNKNOWN && this.key == key;
	}

	public Component getTranslatedKeyMessage() {
		return Component.literal(key.getName());
	}

	public String getName() {
		return name;
	}

	public InputConstants.Key getKey() {
		return key;
	}
}
