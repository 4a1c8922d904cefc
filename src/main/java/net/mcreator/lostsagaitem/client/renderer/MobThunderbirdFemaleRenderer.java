/*
 * Gives MobRenderer the baked bird model and a female-specific texture; the base class poses,
 * animates and draws the entity.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelpho_Converted;
import net.mcreator.lostsagaitem.entity.MobThunderbirdFemaleEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the female thunderbird with the bird model that the phoenix uses.
 */
public class MobThunderbirdFemaleRenderer extends MobRenderer<MobThunderbirdFemaleEntity, Modelpho_Converted<MobThunderbirdFemaleEntity>> {

	public MobThunderbirdFemaleRenderer(EntityRendererProvider.Context context) {
		// Baked once per renderer; 0.5 is the shadow radius.
		super(context, new Modelpho_Converted<>(context.bakeLayer(Modelpho_Converted.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(MobThunderbirdFemaleEntity entity) {
		// The other thunderbird renderers here use thunderbird.png instead, so only this path sets
		// the female apart.
		return ResourceLocation.parse("lost_saga_item:textures/entities/thunderbirdfemale.png");
	}
}
