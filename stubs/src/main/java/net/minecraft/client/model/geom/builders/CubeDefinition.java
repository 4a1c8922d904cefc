// Stand-in for the host's CubeDefinition: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** One box of a part: its corner and size, growth, texture offset and mirroring. */
public final class CubeDefinition {
	private final float originX, originY, originZ;
	private final float dimX, dimY, dimZ;
	private final CubeDeformation grow;
	private final int texU, texV;
	private final boolean mirror;

	CubeDefinition(int texU, int texV, float originX, float originY, float originZ, float dimX, float dimY, float dimZ, CubeDeformation grow, boolean mirror) {
		this.texU = texU;
		this.texV = texV;
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.dimX = dimX;
		this.dimY = dimY;
		this.dimZ = dimZ;
		this.grow = grow;
		this.mirror = mirror;
	}

	ModelPart.Cube bake(int texWidth, int texHeight) {
		return new ModelPart.Cube(texU, texV, originX, originY, originZ, dimX, dimY, dimZ, grow.growX, grow.growY, grow.growZ, mirror, texWidth, texHeight);
	}
}
