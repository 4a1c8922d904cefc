// Stand-in for the host's LayerDefinitions: written from this mod's calls, not the real host.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Every model layer's definition: the built-in ones the mod bakes, and those added through RegisterLayerDefinitions. */
public class LayerDefinitions {
	private static final Map<ModelLayerLocation, LayerDefinition> ROOTS = new HashMap<>();

	static {
		ROOTS.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
		ROOTS.put(ModelLayers.PLAYER_INNER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32));
		ROOTS.put(ModelLayers.PLAYER_OUTER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32));
		ROOTS.put(ModelLayers.SPIDER, SpiderModel.createSpiderBodyLayer());
		ROOTS.put(ModelLayers.OCELOT, LayerDefinition.create(OcelotModel.createBodyMesh(CubeDeformation.NONE), 64, 32));
	}

	public static void register(ModelLayerLocation location, LayerDefinition definition) {
		ROOTS.put(location, definition);
	}

	public static LayerDefinition get(ModelLayerLocation location) {
		return ROOTS.get(location);
	}
}
