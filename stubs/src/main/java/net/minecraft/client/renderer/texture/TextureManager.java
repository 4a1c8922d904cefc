// Stand-in for the host's TextureManager: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The textures registered by location; registering over a location closes the old one. */
public class TextureManager {
	private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

	public void register(ResourceLocation path, AbstractTexture texture) {
		AbstractTexture old = byPath.put(path, texture);
		if (old != null && old != texture)
			old.close();
	}
}
