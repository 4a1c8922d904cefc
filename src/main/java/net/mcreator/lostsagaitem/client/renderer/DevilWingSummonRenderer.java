/*
 * Draws the summoned devil wing bat with its model and one texture, shrinking it by a fixed factor
 * and then by the entity's age scale, with a 0.1 shadow.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.Modeldevbat;
import net.mcreator.lostsagaitem.entity.DevilWingSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DevilWingSummonRenderer extends MobRenderer<DevilWingSummonEntity, Modeldevbat<DevilWingSummonEntity>> {

	public DevilWingSummonRenderer(EntityRendererProvider.Context context) {
		super(context, new Modeldevbat<>(context.bakeLayer(Modeldevbat.LAYER_LOCATION)), 0.1F);
	}

	@Override
	protected void scale(DevilWingSummonEntity entity, PoseStack poseMatrixStack, float f) {
		poseMatrixStack.scale(0.45F, 0.45F, 0.45F);
		// The second scale multiplies the first; if getAgeScale returned 2, the total would be
		// 0.45·2 = 0.9 on each axis.
		poseMatrixStack.scale(entity.getAgeScale(), entity.getAgeScale(), entity.getAgeScale());
	}

	@Override
	public ResourceLocation getTextureLocation(DevilWingSummonEntity entity) {
		// The same texture is used at every age.
		return ResourceLocation.parse("lost_saga_item:textures/entities/vampire-bat-on-planetminecraft-com.png");
	}
}
