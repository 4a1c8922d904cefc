/*
 * Draws the ice entity by hand: render turns the pose to the interpolated yaw and pitch, draws the
 * model, then restores the pose before the base renderer runs.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.mcreator.lostsagaitem.client.model.Modeliceman;
import net.mcreator.lostsagaitem.entity.IcemanIceEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the ice shard with its own model, turned to the direction it flies.
 */
public class IcemanIceRenderer extends EntityRenderer<IcemanIceEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("lost_saga_item:textures/entities/iceman.png");
	private final Modeliceman<IcemanIceEntity> model;

	public IcemanIceRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.model = new Modeliceman<>(context.bakeLayer(Modeliceman.LAYER_LOCATION));
	}

	@Override
	public void render(IcemanIceEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Pushing keeps both turns off the pose that super.render uses. Yaw example: yRotO 10,
		// yRot 20 and partialTicks 0.5 give 15, so the Y turn is -75 degrees.
		poseStack.pushPose();
		// Turns the model to the flight direction, interpolated between the last two ticks.
		poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()) - 90.0F));
		// Example: xRotO 0, xRot -30 and partialTicks 0.5 give -15, so the Z turn is 75 degrees.
		poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F + Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
		// NO_OVERLAY leaves out the hurt tint, and 0xFFFFFFFF draws the texture at full colour and
		// opacity.
		this.model.renderToBuffer(poseStack, buffer.getBuffer(this.model.renderType(this.getTextureLocation(entity))), packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
		poseStack.popPose();
		// Runs after popPose, so the name tag, when shown, is placed without the model's rotation.
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(IcemanIceEntity entity) {
		return TEXTURE;
	}
}
