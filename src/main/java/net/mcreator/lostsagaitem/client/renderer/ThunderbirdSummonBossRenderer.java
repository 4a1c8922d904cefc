/*
 * Gives MobRenderer the baked bird model and the thunderbird texture for the boss's bird; the base
 * class poses, animates and draws it.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelpho_Converted;
import net.mcreator.lostsagaitem.entity.ThunderbirdSummonBossEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the boss's thunderbird with the bird model that the phoenix uses.
 */
public class ThunderbirdSummonBossRenderer extends MobRenderer<ThunderbirdSummonBossEntity, Modelpho_Converted<ThunderbirdSummonBossEntity>> {

	public ThunderbirdSummonBossRenderer(EntityRendererProvider.Context context) {
		// Baked once for this renderer; 0.5 is the shadow radius.
		super(context, new Modelpho_Converted<>(context.bakeLayer(Modelpho_Converted.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(ThunderbirdSummonBossEntity entity) {
		// Same path as MobThunderbirdRenderer and ThunderbirdSummonRenderer, so all three look
		// identical.
		return ResourceLocation.parse("lost_saga_item:textures/entities/thunderbird.png");
	}
}
