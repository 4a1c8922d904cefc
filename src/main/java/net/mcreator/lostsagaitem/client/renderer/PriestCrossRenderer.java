/*
 * Draws the priest cross entity with its baked model and texture. It swaps the default render type
 * for a translucent one, so alpha in the texture blends instead of being cut out.
 */
package net.mcreator.lostsagaitem.client.renderer;

import javax.annotation.Nullable;

import net.mcreator.lostsagaitem.client.model.Modelpriestcross_Converted;
import net.mcreator.lostsagaitem.entity.PriestCrossEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class PriestCrossRenderer extends MobRenderer<PriestCrossEntity, Modelpriestcross_Converted<PriestCrossEntity>> {
	public PriestCrossRenderer(EntityRendererProvider.Context context) {
		// The geometry comes from Modelpriestcross_Converted.LAYER_LOCATION. The 0.5f argument is
		// the shadow radius.
		super(context, new Modelpriestcross_Converted<>(context.bakeLayer(Modelpriestcross_Converted.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public ResourceLocation getTextureLocation(PriestCrossEntity entity) {
		// Partly transparent pixels in this file show through because of the translucent render
		// type below.
		return ResourceLocation.parse("lost_saga_item:textures/entities/priestcross1.png");
	}

	@Override
	protected @Nullable RenderType getRenderType(PriestCrossEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// Returns the translucent type whatever the visibility and glow flags are, so this
		// override never returns null despite the annotation.
		return RenderType.entityTranslucent(getTextureLocation(entity));
	}
}
