/*
 * Renders the developer mob with a normal or an alternate texture, a layer for held items, and a
 * model that animates from many entity animation states. Each frame the animator resets the pose
 * and, for each of nineteen states, looks up a clip by name through reflection over animation
 * classes and plays it. The model then adds leg and arm walk swing while moving and a right-arm
 * punch while attacking. translateToHand lets the held-item layer place items at the arm tips.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.Modeldevkmob;
import net.mcreator.lostsagaitem.client.model.animations.devkAnimation;
import net.mcreator.lostsagaitem.client.model.animations.devkAnimationhappy;
import net.mcreator.lostsagaitem.client.model.animations.devkAnimationidle;
import net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationded;
import net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationj;
import net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationsumu;
import net.mcreator.lostsagaitem.entity.DeveloperKEntity;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.HumanoidArm;

public class DeveloperKRenderer extends MobRenderer<DeveloperKEntity, DeveloperKRenderer.AnimatedModel> {

	public DeveloperKRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedModel(context.bakeLayer(Modeldevkmob.LAYER_LOCATION)), 0.5f);
		// ItemInHandLayer relies on the model being an ArmedModel, which AnimatedModel provides
		// through translateToHand.
		this.addLayer(new ItemInHandLayer<DeveloperKEntity, AnimatedModel>(this, context.getItemInHandRenderer()));
	}

	@Override
	public ResourceLocation getTextureLocation(DeveloperKEntity entity) {
		// Angry mode or a true "DevKAlterClone" flag in persistent data picks the alternate
		// texture; an absent flag reads as false, giving the normal one.
		if (entity.isAngryMode() || entity.getPersistentData().getBoolean("DevKAlterClone")) {
			return ResourceLocation.parse("lost_saga_item:textures/entities/devk2.png");
		}
		return ResourceLocation.parse("lost_saga_item:textures/entities/devk1.png");
	}

	public static final class AnimatedModel extends Modeldevkmob<DeveloperKEntity> implements ArmedModel {

		/**
		 * The same root the base model renders, read by the animator and by the walk, punch and
		 * hand helpers.
		 */
		private final ModelPart root;

	private final HierarchicalModel<DeveloperKEntity> animator = new HierarchicalModel<DeveloperKEntity>() {

		@Override
		public ModelPart root() {
			return root;
		}

		@Override
		public void setupAnim(DeveloperKEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// Parts go back to their default pose so clip and swing rotations start fresh each
			// frame.
			this.root().getAllParts().forEach(ModelPart::resetPose);

			// Each state tries its clip names in order and plays the first one found.
			playAnim(entity.animationState0, ageInTicks, "devshoot");
			playAnim(entity.animationState1, ageInTicks, "devgun");
			playAnim(entity.animationState2, ageInTicks, "devgun2");
			playAnim(entity.animationState3, ageInTicks, "devsumm");
			playAnim(entity.animationState4, ageInTicks, "devbuff");
			playAnim(entity.animationState5, ageInTicks, "devcast");
			playAnim(entity.animationState6, ageInTicks, "dev1up");
			playAnim(entity.animationState7, ageInTicks, "devberserk");
			playAnim(entity.animationState8, ageInTicks, "devmouth");
			// States with several names fall back in order, so if no class has "devhurt2" the
			// "devhurt" clip is played instead.
			playAnim(entity.animationState9, ageInTicks, "devhurt2", "devhurt");
			playAnim(entity.animationState10, ageInTicks, "devhold");
			playAnim(entity.animationState11, ageInTicks, "devdeff");
			playAnim(entity.animationState12, ageInTicks, "devarea");
			playAnim(entity.animationState13, ageInTicks, "devwalk");
			playAnim(entity.animationState14, ageInTicks, "devhappy");
			playAnim(entity.animationState15, ageInTicks, "dev0", "dev1");
			playAnim(entity.animationState16, ageInTicks, "devjinrah", "devmouth", "devarea");
			playAnim(entity.animationState17, ageInTicks, "devsummup", "devsumm", "devcast");
			playAnim(entity.animationState18, ageInTicks, "devidle");
		}

		// When no name resolves to a clip the state is skipped without error.
		private void playAnim(AnimationState state, float ageInTicks, String... names) {
			AnimationDefinition anim = findAnimation(names);
			if (anim != null) {
				this.animate(state, anim, ageInTicks, 1f);
			}
		}

		// For each name in turn, searches the fixed classes and then the classes loaded by name,
		// returning the first public static field of that name holding an AnimationDefinition. A
		// class that fails to load is skipped, so the lookup returns null rather than throwing.
		// The arrays are built again on every call, and this runs once per state every frame.
		private AnimationDefinition findAnimation(String... names) {
			Class<?>[] fixedClasses = {
					devkAnimation.class,
					devkAnimationhappy.class,
					devkAnimationidle.class,
					devkmobAnimationded.class,
					devkmobAnimationj.class,
					devkmobAnimationsumu.class
			};

			String[] dynamicClasses = {
					"net.mcreator.lostsagaitem.client.model.animations.devkAnimation",
					"net.mcreator.lostsagaitem.client.model.animations.devkAnimationidle",
					"net.mcreator.lostsagaitem.client.model.animations.devkAnimationhappy",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimation",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationdev0",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationidle",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationded",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationj",
					"net.mcreator.lostsagaitem.client.model.animations.devkmobAnimationsumu"
			};

			for (String name : names) {
				for (Class<?> clazz : fixedClasses) {
					AnimationDefinition anim = readAnimationField(clazz, name);
					if (anim != null) return anim;
				}
				for (String className : dynamicClasses) {
					try {
						Class<?> clazz = Class.forName(className);
						AnimationDefinition anim = readAnimationField(clazz, name);
						if (anim != null) return anim;
					} catch (Throwable ignored) {
					}
				}
			}
			return null;
		}

		// getField only sees public fields, and get(null) only works for static ones; a missing or
		// non-static field throws, which is caught, and a value of another type also yields null.
		private AnimationDefinition readAnimationField(Class<?> clazz, String name) {
			try {
				Object value = clazz.getField(name).get(null);
				if (value instanceof AnimationDefinition anim) return anim;
			} catch (Throwable ignored) {
			}
			return null;
		}
	};

		/**
		 * The root is kept as well as passed to the base model so the animator and helper methods
		 * can reach the parts.
		 */
		public AnimatedModel(ModelPart root) {
			super(root);
			this.root = root;
		}

		@Override
		public void setupAnim(DeveloperKEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// The animator runs first because its reset would erase the swings added below.
			this.animator.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

			// Adds a leg/arm swing on top of the clips, only while the entity is moving.
			if (limbSwingAmount > 0.03F) {
				// Walk swing is added only when limbSwingAmount exceeds 0.03, so a mob standing
				// still keeps the clip pose.
				applyVanillaLegWalk(this.root, limbSwing, limbSwingAmount);
				// When the active animation id is 11 the arms keep only the clip pose while the
				// legs still swing.
				if (entity.getActiveAnimationId() != 11) {
					applyVanillaArmWalk(this.root, limbSwing, limbSwingAmount);
				}
			}

			// The punch is checked every frame, whether or not the mob is moving, and is added
			// after the walk swing.
			applyVanillaPunch(this.root, entity);
		}

		@Override
		public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
			try {
				if (arm == HumanoidArm.RIGHT) {
					net.minecraft.client.model.geom.ModelPart rightArm = this.root.getChild("right_arm");
					rightArm.translateAndRotate(poseStack);
					poseStack.translate(-0.0625, 1.35, -0.1);
				} else {
					net.minecraft.client.model.geom.ModelPart leftArm = this.root.getChild("left_arm");
					leftArm.translateAndRotate(poseStack);
					poseStack.translate(0.0625, 1.35, -0.1);
				}
			} catch (Exception ignored) {
			}
		}

		/**
		 * Adds opposite-phase cosine swings to the legs, with amount capped at 1. Example:
		 * limbSwing 0 and limbSwingAmount 0.5 give the right leg +0.7 rad and the left leg −0.7
		 * rad, since cos(0)·1.4·0.5 = 0.7 and cos(π) = −1. The legs' y and z rotations are then
		 * set to zero, overriding any clip twist on those axes.
		 */
		private void applyVanillaLegWalk(ModelPart root, float limbSwing, float limbSwingAmount) {
			final float speed = 0.6662F;
			final float degree = 1.4F;
			float amount = Math.min(limbSwingAmount, 1.0F);
			try {
				net.minecraft.client.model.geom.ModelPart leftLeg = root.getChild("left_leg");
				net.minecraft.client.model.geom.ModelPart rightLeg = root.getChild("right_leg");
				rightLeg.xRot += Mth.cos(limbSwing * speed) * degree * amount;
				leftLeg.xRot += Mth.cos(limbSwing * speed + Mth.PI) * degree * amount;
				rightLeg.yRot = 0.0F;
				leftLeg.yRot = 0.0F;
				rightLeg.zRot = 0.0F;
				leftLeg.zRot = 0.0F;
			} catch (Exception ignored) {
			}
		}

		private void applyVanillaPunch(ModelPart root, DeveloperKEntity entity) {
			// getAttackAnim with a partial tick of 0 gives the attack progress; at 0 or below no
			// punch is added.
			float attack = entity.getAttackAnim(0.0F);
			if (attack <= 0.0F) return;
			try {
				net.minecraft.client.model.geom.ModelPart rightArm = root.getChild("right_arm");
				// swing peaks at the middle of the attack, while swingEase runs ahead of it. At
				// attack 0.5, swing is 1 and swingEase is sin(0.75π) ≈ 0.707, so the right arm
				// gets zRot +0.35, yRot about +0.18 and xRot about −1.30.
				float swing = Mth.sin(attack * Mth.PI);
				float swingEase = Mth.sin((1.0F - (1.0F - attack) * (1.0F - attack)) * Mth.PI);
				rightArm.zRot += swing * 0.35F;
				rightArm.yRot += swingEase * 0.25F;
				rightArm.xRot -= swingEase * 1.35F + swing * 0.35F;
			} catch (Exception ignored) {
			}
		}

		/**
		 * Each arm swings opposite to the leg on its own side: the right arm takes the +π phase
		 * that the left leg uses. Its amplitude is 2·0.5 = 1 rad per unit of capped amount. The
		 * arms' y and z rotations are halved, not zeroed, which damps any clip twist.
		 */
		private void applyVanillaArmWalk(ModelPart root, float limbSwing, float limbSwingAmount) {
			final float speed = 0.6662F;
			final float degree = 2.0F;
			float amount = Math.min(limbSwingAmount, 1.0F);
			try {
				net.minecraft.client.model.geom.ModelPart leftArm = root.getChild("left_arm");
				net.minecraft.client.model.geom.ModelPart rightArm = root.getChild("right_arm");
				rightArm.xRot += Mth.cos(limbSwing * speed + Mth.PI) * degree * amount * 0.5F;
				leftArm.xRot += Mth.cos(limbSwing * speed) * degree * amount * 0.5F;
				rightArm.yRot *= 0.5F;
				leftArm.yRot *= 0.5F;
				rightArm.zRot *= 0.5F;
				leftArm.zRot *= 0.5F;
			} catch (Exception ignored) {
			}
		}
	}
}
