/*
 * Supplies MobRenderer with the baked lich model and the lich texture, so the totem is drawn as an
 * ordinary lich body each frame.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modellichskeleton;
import net.mcreator.lostsagaitem.entity.LichTotemEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the totem the player rides in lich mode as a lich, with the lich model.
 */
public class LichTotemRenderer extends MobRenderer<LichTotemEntity, Modellichskeleton<LichTotemEntity>> {

	public LichTotemRenderer(EntityRendererProvider.Context context) {
		// Bakes its own instance of the shared layer; 0.5 is the shadow radius.
		super(context, new Modellichskeleton<>(context.bakeLayer(Modellichskeleton.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(LichTotemEntity entity) {
		// Shares the lich summon's texture path.
		return ResourceLocation.parse("lost_saga_item:textures/entities/lichtexture.png");
	}
}
