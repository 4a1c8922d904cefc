package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.ModelSlimeConverted;
import net.mcreator.lostsagaitem.entity.SlimeSummonEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the slime summon with the slime model and texture that the other slime renderers use.
 */
public class SlimeSummonRenderer extends MobRenderer<SlimeSummonEntity, ModelSlimeConverted<SlimeSummonEntity>> {

	public SlimeSummonRenderer(EntityRendererProvider.Context context) {
		super(context, new ModelSlimeConverted<>(context.bakeLayer(ModelSlimeConverted.LAYER_LOCATION)), 0.5f);
	}

	@Override
	protected RenderType getRenderType(SlimeSummonEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// Translucent, so the texture's alpha blends through the body.
		return RenderType.entityTranslucent(getTextureLocation(entity));
	}

	@Override
	public ResourceLocation getTextureLocation(SlimeSummonEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/slimeliquid.png");
	}
}
