// Stand-in for the host's NativeImage: written from this mod's calls, not the real host.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	/**
	 * Ignores useCalloc; the real class may leave pixels unzeroed when it is false.
	 */
	public NativeImage(int width, int height, boolean useCalloc) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public void setPixelRGBA(int x, int y, int abgr) {
		if (pixels == null)
			throw new IllegalStateException("Image is not allocated.");
		if (x < 0 || y < 0 || x >= width || y >= height)
			throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
		pixels[x + y * width] = abgr;
	}

	@Override
	public void close() {
		pixels = null;
	}
}
