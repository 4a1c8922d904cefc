/*
 * Renders the slime liquid entity six times larger than the base model, with a translucent texture
 * and the slimemove keyframe animation. A private model subclass runs on each setupAnim call. It
 * first lets an inner HierarchicalModel reset and animate the shared part tree from the entity's
 * animationState0, then runs the parent model's own setup on those same parts.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelSlimeConverted;
import net.mcreator.lostsagaitem.client.model.animations.slimeliquidAnimation;
import net.mcreator.lostsagaitem.entity.SlimeLiquidEntity;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Slime Liquid renderer that runs the "slimemove" animation on the ModelSlimeConverted layer.
 */
public class SlimeLiquidRenderer extends MobRenderer<SlimeLiquidEntity, ModelSlimeConverted<SlimeLiquidEntity>> {

	/** TUNE HERE – bigger = bigger slime */
	private static final float SLIME_LIQUID_RENDER_SCALE = 6f;

	/**
	 * The 0.5 shadow radius is fixed and does not follow the render scale.
	 */
	public SlimeLiquidRenderer(EntityRendererProvider.Context context) {
		super(
				context,
				new AnimatedModel(context.bakeLayer(ModelSlimeConverted.LAYER_LOCATION)),
				0.5F
		);
	}

	@Override
	@Nullable
	protected RenderType getRenderType(SlimeLiquidEntity living, boolean bodyVisible, boolean translucent, boolean glowing) {
		return RenderType.entityTranslucent(this.getTextureLocation(living));
	}

	@Override
	protected void scale(SlimeLiquidEntity entity, PoseStack poseStack, float partialTickTime) {
		// The factor is applied before the base scaling step, so a part one block wide draws six
		// blocks wide.
		poseStack.scale(SLIME_LIQUID_RENDER_SCALE, SLIME_LIQUID_RENDER_SCALE, SLIME_LIQUID_RENDER_SCALE);
		super.scale(entity, poseStack, partialTickTime);
	}

	@Override
	public ResourceLocation getTextureLocation(SlimeLiquidEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/slimeliquid.png");
	}

	private static final class AnimatedModel extends ModelSlimeConverted<SlimeLiquidEntity> {
		private final ModelPart root;
		/**
		 * The anonymous HierarchicalModel is used for its animate helper. It shares the same root
		 * part, so the poses it sets are the ones this model then draws.
		 */
		private final HierarchicalModel<SlimeLiquidEntity> animator;

		public AnimatedModel(ModelPart root) {
			super(root);
			this.root = root;

			this.animator = new HierarchicalModel<SlimeLiquidEntity>() {
				@Override
				public ModelPart root() {
					return AnimatedModel.this.root;
				}

				@Override
				public void setupAnim(SlimeLiquidEntity entity, float limbSwing, float limbSwingAmount,
									  float ageInTicks, float netHeadYaw, float headPitch) {
					// Resetting every part first stops last frame's keyframe offsets from adding
					// to the current ones.
					this.root().getAllParts().forEach(ModelPart::resetPose);
					// A speed of 1.0 advances the animation state by ageInTicks unscaled.
					this.animate(entity.animationState0, slimeliquidAnimation.slimemove, ageInTicks, 1.0F);
				}
			};
		}

		/**
		 * The parent setup runs last, so any value it writes to a part replaces the animation's
		 * value for that part.
		 */
		@Override
		public void setupAnim(SlimeLiquidEntity entity, float limbSwing, float limbSwingAmount,
							  float ageInTicks, float netHeadYaw, float headPitch) {
			// run animation first
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			// then standard model setup
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		}
	}
}
