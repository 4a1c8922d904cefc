// Stand-in for the host's EntityModelSet: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Bakes a fresh part tree from the layer definition registered for a location. */
public class EntityModelSet {
	public ModelPart bakeLayer(ModelLayerLocation location) {
		LayerDefinition definition = LayerDefinitions.get(location);
		if (definition == null)
			throw new IllegalArgumentException("No model for layer " + location);
		return definition.bakeRoot();
	}
}
