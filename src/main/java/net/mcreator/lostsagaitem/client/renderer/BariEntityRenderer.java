package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.entity.BariEntityEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The marker is invisible and has no size; what it shows is spawned as particles, so nothing is
 * drawn.
 */
public class BariEntityRenderer extends EntityRenderer<BariEntityEntity> {

	public BariEntityRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void render(BariEntityEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
	}

	@Override
	public ResourceLocation getTextureLocation(BariEntityEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/bari.png");
	}
}
