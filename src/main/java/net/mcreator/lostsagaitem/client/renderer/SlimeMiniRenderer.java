/*
 * Renders the mini slime at 1.05 times base size, using the same translucent texture and slimemove
 * animation as the slime liquid. A private model subclass holds an inner HierarchicalModel over
 * the same part tree. Each setupAnim call resets and animates those parts from the entity's
 * animationState0, then runs the parent model's setup.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelSlimeConverted;
import net.mcreator.lostsagaitem.client.model.animations.slimeliquidAnimation;
import net.mcreator.lostsagaitem.entity.SlimeMiniEntity;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Slime Mini renderer that actually runs "slimemove" animation.
 */
public class SlimeMiniRenderer extends MobRenderer<SlimeMiniEntity, ModelSlimeConverted<SlimeMiniEntity>> {

	public SlimeMiniRenderer(EntityRendererProvider.Context context) {
		super(
				context,
				new AnimatedModel(context.bakeLayer(ModelSlimeConverted.LAYER_LOCATION)),
				0.5F
		);
	}

	@Override
	@Nullable
	protected RenderType getRenderType(SlimeMiniEntity living, boolean bodyVisible, boolean translucent, boolean glowing) {
		// The visibility and glow flags are ignored, and every call returns the translucent type.
		return RenderType.entityTranslucent(getTextureLocation(living));
	}

	@Override
	protected void scale(SlimeMiniEntity entity, PoseStack poseStack, float partialTickTime) {
		// The 1.05 factor makes a one-unit part draw 1.05 units on each axis, applied before the
		// base scaling.
		poseStack.scale(1.05F, 1.05F, 1.05F);
		super.scale(entity, poseStack, partialTickTime);
	}

	@Override
	public ResourceLocation getTextureLocation(SlimeMiniEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/slimeliquid.png");
	}

	private static final class AnimatedModel extends ModelSlimeConverted<SlimeMiniEntity> {

		private final ModelPart root;

		/**
		 * This initializer runs before the constructor assigns root. That works only because
		 * root() reads AnimatedModel.this.root at call time, not at construction.
		 */
		private final HierarchicalModel<SlimeMiniEntity> animator = new HierarchicalModel<>() {
			@Override
			public ModelPart root() {
				return AnimatedModel.this.root;
			}

			// Each call clears all part poses and then applies the keyframes for the entity's
			// current animation time, so offsets never build up across frames.
			@Override
			public void setupAnim(SlimeMiniEntity entity, float limbSwing, float limbSwingAmount,
								  float ageInTicks, float netHeadYaw, float headPitch) {
				// reset all parts first
				root().getAllParts().forEach(ModelPart::resetPose);

				// play animation from entity
				this.animate(entity.animationState0, slimeliquidAnimation.slimemove, ageInTicks, 1F);
			}
		};

		public AnimatedModel(ModelPart root) {
			super(root);
			this.root = root;
		}

		/**
		 * The animation runs before the parent setup, so parent-set values win for any part that
		 * both touch.
		 */
		@Override
		public void setupAnim(SlimeMiniEntity entity, float limbSwing, float limbSwingAmount,
							  float ageInTicks, float netHeadYaw, float headPitch) {
			// run our animation first
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			// then the normal base model setup
			super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		}
	}
}
