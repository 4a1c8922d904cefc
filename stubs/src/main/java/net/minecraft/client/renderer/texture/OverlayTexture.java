// Stand-in for the host's OverlayTexture: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.texture;

/** Packs the hurt-flash / white-flash overlay coordinates passed with each vertex. */
public class OverlayTexture {
	public static final int NO_OVERLAY = pack(0, 10);

	public static int pack(int u, int v) {
		return u | v << 16;
	}
}
