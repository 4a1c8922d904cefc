// Stand-in for the host's TextureSheetParticle: written from this mod's calls, not the real host.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A square particle showing one sprite of its sprite set. */
public abstract class TextureSheetParticle extends SingleQuadParticle {
	protected TextureAtlasSprite sprite;

	protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
	}

	protected void setSprite(TextureAtlasSprite sprite) {
		this.sprite = sprite;
	}

	/** A random sprite of the set. */
	public void pickSprite(SpriteSet sprites) {
		setSprite(sprites.get(random));
	}

	@Override
	protected float getU0() {
		return sprite.getU0();
	}

	@Override
	protected float getU1() {
		return sprite.getU1();
	}

	@Override
	protected float getV0() {
		return sprite.getV0();
	}

	@Override
	protected float getV1() {
		return sprite.getV1();
	}
}
