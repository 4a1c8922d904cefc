/*
 * Hands MobRenderer the baked snake model and a fixed texture; the base class poses, animates and
 * draws the snake each frame.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelpharaohsnake;
import net.mcreator.lostsagaitem.entity.PharaohSnakeEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the pharaoh snake with its own model.
 */
public class PharaohSnakeRenderer extends MobRenderer<PharaohSnakeEntity, Modelpharaohsnake<PharaohSnakeEntity>> {

	public PharaohSnakeRenderer(EntityRendererProvider.Context context) {
		// 0.3 casts a smaller shadow than the 0.5 used by the larger mobs here.
		super(context, new Modelpharaohsnake<>(context.bakeLayer(Modelpharaohsnake.LAYER_LOCATION)), 0.3f);
	}

	@Override
	public ResourceLocation getTextureLocation(PharaohSnakeEntity entity) {
		// Every snake uses this one texture.
		return ResourceLocation.parse("lost_saga_item:textures/entities/pharaohsnake.png");
	}
}
