/*
 * Draws the super canon entity with its own baked model layer, a 0.5 shadow radius and one fixed
 * texture, leaving render type and scaling to the base mob renderer.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelsupercanon;
import net.mcreator.lostsagaitem.entity.SuperCanonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SuperCanonRenderer extends MobRenderer<SuperCanonEntity, Modelsupercanon<SuperCanonEntity>> {

	public SuperCanonRenderer(EntityRendererProvider.Context context) {
		super(context, new Modelsupercanon<>(context.bakeLayer(Modelsupercanon.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(SuperCanonEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/supercanon.png");
	}
}
