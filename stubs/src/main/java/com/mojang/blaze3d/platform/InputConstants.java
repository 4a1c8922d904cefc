// Stand-in for the host's InputConstants: written from this mod's calls, not the real host.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
	public static final int KEY_V = 86;
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

	/** Whether the keyboard key is held down now, as the window's device answers. */
	public static boolean isKeyDown(long window, int keyCode) {
		return GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
	}

	public static Key getKey(int keyCode, int scanCode) {
		return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
	}

	public enum Type {
		KEYSYM, SCANCODE, MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public Key getOrCreate(int value) {
			return keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			if (type == Type.KEYSYM && value >= 32 && value <= 126)
				return String.valueOf((char) value);
			return type.name().toLowerCase() + "." + value;
		}

		@Override
		public String toString() {
			return getName();
		}
	}
}
