/*
 * Supplies MobRenderer with the baked ancient golem model and one fixed texture; the base class
 * poses, animates and draws the body each frame.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelancientgolem;
import net.mcreator.lostsagaitem.entity.AncientSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the ancient golem with its own model.
 */
public class AncientSummonRenderer extends MobRenderer<AncientSummonEntity, Modelancientgolem<AncientSummonEntity>> {

	public AncientSummonRenderer(EntityRendererProvider.Context context) {
		// The model is baked once per renderer from its layer location; 0.5 is the shadow radius.
		super(context, new Modelancientgolem<>(context.bakeLayer(Modelancientgolem.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(AncientSummonEntity entity) {
		// Every instance gets the same texture.
		return ResourceLocation.parse("lost_saga_item:textures/entities/ancientgolem.png");
	}
}
