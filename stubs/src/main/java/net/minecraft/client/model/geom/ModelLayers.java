// Stand-in for the host's ModelLayers: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
	public static final ModelLayerLocation OCELOT = register("ocelot");
	public static final ModelLayerLocation PLAYER = register("player");
	public static final ModelLayerLocation PLAYER_INNER_ARMOR = register("player", "inner_armor");
	public static final ModelLayerLocation PLAYER_OUTER_ARMOR = register("player", "outer_armor");
	public static final ModelLayerLocation SPIDER = register("spider");

	private static ModelLayerLocation register(String path) {
		return register(path, "main");
	}

	/**
	 * Unlike the real ModelLayers, this neither records the location nor rejects a duplicate
	 * registration.
	 */
	private static ModelLayerLocation register(String path, String layer) {
		return new ModelLayerLocation(ResourceLocation.parse("minecraft:" + path), layer);
	}
}
