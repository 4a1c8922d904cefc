// Stand-in for the host's CubeDeformation: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom.builders;

/** How far a cube is grown on each axis beyond its box, in model pixels. */
public class CubeDeformation {
	public static final CubeDeformation NONE = new CubeDeformation(0.0F);

	final float growX;
	final float growY;
	final float growZ;

	public CubeDeformation(float growX, float growY, float growZ) {
		this.growX = growX;
		this.growY = growY;
		this.growZ = growZ;
	}

	public CubeDeformation(float grow) {
		this(grow, grow, grow);
	}

	public CubeDeformation extend(float grow) {
		return new CubeDeformation(growX + grow, growY + grow, growZ + grow);
	}
}
