package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.entity.BariAreaEntityEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The area marker is invisible and has no size; its ring and butterflies are particles and
 * entities of their own, so nothing is drawn.
 */
public class BariAreaEntityRenderer extends EntityRenderer<BariAreaEntityEntity> {

	public BariAreaEntityRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void render(BariAreaEntityEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
	}

	@Override
	public ResourceLocation getTextureLocation(BariAreaEntityEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/bariarea.png");
	}
}
