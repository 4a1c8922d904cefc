// Stand-in for the host's CubeListBuilder: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
	private final List<CubeDefinition> cubes = new ArrayList<>();
	private int xTexOffs;
	private int yTexOffs;
	private boolean mirror;

	public static CubeListBuilder create() {
		return new CubeListBuilder();
	}

	public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
		this.xTexOffs = xTexOffs;
		this.yTexOffs = yTexOffs;
		return this;
	}

	public CubeListBuilder mirror() {
		return mirror(true);
	}

	public CubeListBuilder mirror(boolean mirror) {
		this.mirror = mirror;
		return this;
	}

	public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, CubeDeformation deformation) {
		cubes.add(new CubeDefinition(xTexOffs, yTexOffs, originX, originY, originZ, dimX, dimY, dimZ, deformation, mirror));
		return this;
	}

	public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ) {
		return addBox(originX, originY, originZ, dimX, dimY, dimZ, CubeDeformation.NONE);
	}

	/**
	 * Returns the builder's own mutable list, unlike the host's builder, which returns an
	 * immutable copy.
	 */
	List<CubeDefinition> getCubes() {
		return cubes;
	}
}
