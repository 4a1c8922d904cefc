/*
 * Draws the summoned bug with the phoenix bee model and one texture, shrinking the model to 0.3 of
 * its size and giving it a small 0.1 shadow.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelPhoenixBeeModel;
import net.mcreator.lostsagaitem.entity.BugsSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class BugsSummonRenderer extends MobRenderer<BugsSummonEntity, ModelPhoenixBeeModel<BugsSummonEntity>> {

	public BugsSummonRenderer(EntityRendererProvider.Context context) {
		super(context, new ModelPhoenixBeeModel<>(context.bakeLayer(ModelPhoenixBeeModel.LAYER_LOCATION)), 0.1F);
	}

	@Override
	protected void scale(BugsSummonEntity entity, PoseStack poseMatrixStack, float f) {
		// A model one block wide renders 0.3 blocks wide, since all three axes are scaled alike.
		poseMatrixStack.scale(0.3F, 0.3F, 0.3F);
	}

	@Override
	public ResourceLocation getTextureLocation(BugsSummonEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/beeper-cree-on-planetminecraft-com.png");
	}
}
