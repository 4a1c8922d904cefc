/*
 * Gives MobRenderer the baked lich model and a fixed texture for the lich summon; the base class
 * does the posing, animation and drawing.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modellichskeleton;
import net.mcreator.lostsagaitem.entity.LichSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the lich summon with the lich model that the skeleton and undead summons share.
 */
public class LichSummonRenderer extends MobRenderer<LichSummonEntity, Modellichskeleton<LichSummonEntity>> {

	public LichSummonRenderer(EntityRendererProvider.Context context) {
		// 0.5 is the shadow radius; the model is baked once for this renderer.
		super(context, new Modellichskeleton<>(context.bakeLayer(Modellichskeleton.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(LichSummonEntity entity) {
		// Same path as LichTotemRenderer, so the two entities look alike.
		return ResourceLocation.parse("lost_saga_item:textures/entities/lichtexture.png");
	}
}
