/*
 * Renders the alter ego clone on the vanilla player model, with any armour it wears drawn over it
 * and one fixed skin for every instance.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.entity.AlterEgoCloneEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Player-shaped clone with an armour layer.
 */
public class AlterEgoCloneRenderer extends HumanoidMobRenderer<AlterEgoCloneEntity, HumanoidModel<AlterEgoCloneEntity>> {

	public AlterEgoCloneRenderer(EntityRendererProvider.Context context) {
		// Bakes the player body layer; 0.5 is the shadow radius, and HumanoidMobRenderer adds the
		// held-item and head layers on its own.
		super(context, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
		this.addLayer(new HumanoidArmorLayer(this, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
	}

	@Override
	public ResourceLocation getTextureLocation(AlterEgoCloneEntity entity) {
		// Parsed from the namespaced path on each call, with no variation between entities.
		return ResourceLocation.parse("lost_saga_item:textures/entities/alterego.png");
	}
}
