// Stand-in for the host's LivingEntityRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a living entity with its model: RenderLivingEvent.Pre (cancelling skips the rest), the model posed
 * by setupAnim, each layer, the name tag, then RenderLivingEvent.Post.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
	protected M model;
	protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.shadowRadius = shadowRadius;
	}

	protected final boolean addLayer(RenderLayer<T, M> layer) {
		return layers.add(layer);
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight)).isCanceled())
			return;
		poseStack.pushPose();
		model.attackTime = entity.getAttackAnim(partialTick);
		model.riding = entity.isPassenger();
		model.young = entity.isBaby();
		// Body and head yaw are read from the latest tick with no partialTick blending; the real
		// renderer interpolates both between the previous tick and the current one.
		float bodyRot = entity.yBodyRot;
		float netHeadYaw = entity.getYHeadRot() - bodyRot;
		float headPitch = entity.getXRot();
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		scale(entity, poseStack, partialTick);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		float limbSwingAmount = Math.min(entity.walkAnimation.speed(), 1.0F);
		float limbSwing = entity.walkAnimation.position();
		float ageInTicks = entity.tickCount + partialTick;
		model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
		model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		boolean bodyVisible = !entity.isInvisible();
		// The translucent flag is always false here, so an invisible entity is never drawn
		// see-through, unlike the real renderer, which draws it translucent when the viewing
		// player can still see it.
		RenderType renderType = getRenderType(entity, bodyVisible, false, false);
		if (renderType != null)
			model.renderToBuffer(poseStack, buffer.getBuffer(renderType), packedLight, OverlayTexture.NO_OVERLAY, -1);
		if (!entity.isSpectator()) {
			for (RenderLayer<T, M> layer : layers)
				layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
		}
		poseStack.popPose();
		super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
	}

	/** The model's render type with the entity's texture; none (nothing drawn) when the body is invisible. */
	protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		if (translucent)
			return RenderType.entityTranslucent(getTextureLocation(entity));
		return bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
	}

	protected void scale(T entity, PoseStack poseStack, float partialTick) {
	}

	@Override
	protected boolean shouldShowName(T entity) {
		return super.shouldShowName(entity) && !entity.isInvisible();
	}
}
