/*
 * Hands MobRenderer the baked dragon skeleton model and one fixed texture; the base class poses,
 * animates and draws the entity each frame.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.ModelDragonSkeletonModel;
import net.mcreator.lostsagaitem.entity.LichDragonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the lich dragon with the dragon skeleton model.
 */
public class LichDragonRenderer extends MobRenderer<LichDragonEntity, ModelDragonSkeletonModel<LichDragonEntity>> {

	public LichDragonRenderer(EntityRendererProvider.Context context) {
		// Baked once per renderer from the model's layer location; 0.5 is the shadow radius.
		super(context, new ModelDragonSkeletonModel<>(context.bakeLayer(ModelDragonSkeletonModel.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(LichDragonEntity entity) {
		// Every lich dragon uses this one texture.
		return ResourceLocation.parse("lost_saga_item:textures/entities/lichdragon.png");
	}
}
