// Stand-in for the host's DynamicTexture: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture drawn by code into an image; upload would copy the image to the GPU, which does not exist. */
public class DynamicTexture extends AbstractTexture {
	private NativeImage pixels;

	public DynamicTexture(NativeImage pixels) {
		this.pixels = pixels;
	}

	public void upload() {
		if (pixels == null)
			throw new IllegalStateException("Trying to upload disposed texture");
	}

	@Override
	public void close() {
		if (pixels != null) {
			pixels.close();
			pixels = null;
		}
	}
}
