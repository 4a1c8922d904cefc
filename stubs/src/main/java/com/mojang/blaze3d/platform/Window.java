// Stand-in for the host's Window: written from this mod's calls, not the real host.
package com.mojang.blaze3d.platform;

/** A window that is never shown: fixed framebuffer size and GUI scale. */
public class Window {
	private final int screenWidth = 854;
	private final int screenHeight = 480;
	private final int guiScale = 2;

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getGuiScaledWidth() {
		return screenWidth / guiScale;
	}

	public int getGuiScaledHeight() {
		return screenHeight / guiScale;
	}

	/** The native window handle: a fixed non-zero stand-in value, since no native window is made. */
	public long getWindow() {
		return 1L;
	}
}
