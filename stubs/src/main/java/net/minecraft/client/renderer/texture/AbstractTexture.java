// Stand-in for the host's AbstractTexture: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
	@Override
	public void close() {
	}
}
