/*
 * Draws the arrow entity by hand: render rotates the pose to the arrow's interpolated yaw and
 * pitch, draws the baked model with a fixed texture, and pops the pose before the base renderer
 * runs.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.client.model.Modelindianarrow2_Converted;
import net.mcreator.lostsagaitem.entity.IndianProjectileEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the arrow with the indian arrow model, turned to the direction it flies.
 */
public class IndianProjectileRenderer extends EntityRenderer<IndianProjectileEntity> {
	/**
	 * Parsed once and shared by every instance.
	 */
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("lost_saga_item:textures/entities/indianarrow.png");
	private final Modelindianarrow2_Converted<IndianProjectileEntity> model;

	public IndianProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new Modelindianarrow2_Converted<>(context.bakeLayer(Modelindianarrow2_Converted.LAYER_LOCATION));
	}

	@Override
	public void render(IndianProjectileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The push confines the rotations to the model. Yaw example: yRotO 80, yRot 90 and
		// partialTicks 0.25 give 82.5, so the Y turn is 72.5 degrees.
		poseStack.pushPose();
		// Turns the model to the flight direction, interpolated between the last two ticks.
		poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()) - 90.0F));
		// Example: xRotO 10, xRot 20 and partialTicks 0.5 give 15, so the Z turn is 105 degrees.
		poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F + Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
		// NO_OVERLAY skips the hurt tint, and the white colour leaves the texture untinted.
		this.model.renderToBuffer(poseStack, buffer.getBuffer(this.model.renderType(this.getTextureLocation(entity))), packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
		poseStack.popPose();
		// Called after popPose, so the base renderer's name tag is not rotated with the arrow.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(IndianProjectileEntity entity) {
		return TEXTURE;
	}
}
