// Stand-in for the host's TextureAtlasSprite: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named region of a texture atlas; with no atlas stitched, each sprite covers the whole of it. */
public class TextureAtlasSprite {
	public TextureAtlasSprite(ResourceLocation name) {
	}

	public float getU0() {
		return 0.0F;
	}

	public float getU1() {
		return 1.0F;
	}

	public float getV0() {
		return 0.0F;
	}

	public float getV1() {
		return 1.0F;
	}
}
