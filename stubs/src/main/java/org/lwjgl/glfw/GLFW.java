// Stand-in for the host's GLFW: written from this mod's calls, not the real host.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard and mouse of a window that is never shown: a key or button is down while the
 * launcher holds it (setKey, setMouseButton), and is read back as the device answers a poll.
 */
public final class GLFW {
	public static final int GLFW_RELEASE = 0;
	public static final int GLFW_PRESS = 1;
	public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
	public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
	public static final int GLFW_KEY_SPACE = 32;
	public static final int GLFW_KEY_A = 65;
	public static final int GLFW_KEY_C = 67;
	public static final int GLFW_KEY_D = 68;
	public static final int GLFW_KEY_E = 69;
	public static final int GLFW_KEY_F = 70;
	public static final int GLFW_KEY_R = 82;
	public static final int GLFW_KEY_S = 83;
	public static final int GLFW_KEY_W = 87;
	public static final int GLFW_KEY_X = 88;
	public static final int GLFW_KEY_Z = 90;
	public static final int GLFW_KEY_GRAVE_ACCENT = 96;
	public static final int GLFW_KEY_ESCAPE = 256;
	public static final int GLFW_KEY_ENTER = 257;
	public static final int GLFW_KEY_BACKSPACE = 259;
	public static final int GLFW_KEY_DELETE = 261;
	public static final int GLFW_KEY_RIGHT = 262;
	public static final int GLFW_KEY_LEFT = 263;
	public static final int GLFW_KEY_HOME = 268;
	public static final int GLFW_KEY_END = 269;
	public static final int GLFW_KEY_KP_ENTER = 335;
	public static final int GLFW_KEY_LEFT_SHIFT = 340;
	public static final int GLFW_KEY_RIGHT_SHIFT = 344;

	private static final Set<Integer> KEYS_DOWN = new HashSet<>();
	private static final Set<Integer> BUTTONS_DOWN = new HashSet<>();

	private GLFW() {
	}

	public static int glfwGetKey(long window, int key) {
		return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
	}

	public static int glfwGetMouseButton(long window, int button) {
		return BUTTONS_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
	}

	/** The device side: a keyboard key goes down or up. */
	public static void setKey(int key, boolean down) {
		if (down)
			KEYS_DOWN.add(key);
		else
			KEYS_DOWN.remove(key);
	}

	/** The device side: a mouse button goes down or up. */
	public static void setMouseButton(int button, boolean down) {
		if (down)
			BUTTONS_DOWN.add(button);
		else
			BUTTONS_DOWN.remove(button);
	}
}
