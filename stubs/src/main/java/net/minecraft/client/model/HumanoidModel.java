// Stand-in for the host's HumanoidModel: written from this mod's calls, not the real host.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** A two-armed, two-legged body: head with a hat layer, body, arms and legs that swing as it walks. */
public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> implements ArmedModel {
	public final ModelPart head;
	public final ModelPart hat;
	public final ModelPart body;
	public final ModelPart rightArm;
	public final ModelPart leftArm;
	public final ModelPart rightLeg;
	public final ModelPart leftLeg;
	public boolean crouching;

	public HumanoidModel(ModelPart root) {
		this(root, RenderType::entityCutoutNoCull);
	}

	public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
		super(renderType);
		this.head = root.getChild("head");
		this.hat = root.getChild("hat");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.extend(0.5F)), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
		return mesh;
	}

	@Override
	protected Iterable<ModelPart> headParts() {
		return List.of(head);
	}

	@Override
	protected Iterable<ModelPart> bodyParts() {
		return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
	}

	/**
	 * ageInTicks is unused here, so the arms never idly sway. The real HumanoidModel bobs both
	 * arms with it, and it also poses the arms for held items, swimming and elytra flight.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		head.yRot = netHeadYaw * ((float) Math.PI / 180F);
		head.xRot = headPitch * ((float) Math.PI / 180F);
		rightArm.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
		leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
		rightArm.zRot = 0.0F;
		leftArm.zRot = 0.0F;
		rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
		rightLeg.yRot = 0.0F;
		leftLeg.yRot = 0.0F;
		if (riding) {
			rightArm.xRot -= (float) Math.PI / 5F;
			leftArm.xRot -= (float) Math.PI / 5F;
			rightLeg.xRot = -1.4137167F;
			leftLeg.xRot = -1.4137167F;
		}
		// The attack swing always moves the right arm here. The real model swings the main arm,
		// reverses the body twist when the left arm is the main arm, and moves the arm pivots
		// along with that twist.
		if (attackTime > 0.0F) {
			float swing = Mth.sin(Mth.sqrt(attackTime) * (float) Math.PI * 2.0F) * 0.2F;
			body.yRot = swing;
			rightArm.xRot -= Mth.sin(attackTime * (float) Math.PI) * 1.2F;
		} else {
			body.yRot = 0.0F;
		}
		// Crouching only tilts the body here. The real model also lowers the head and body and
		// shifts the legs and arms.
		body.xRot = crouching ? 0.5F : 0.0F;
		hat.copyFrom(head);
	}

	public void copyPropertiesTo(HumanoidModel<T> model) {
		super.copyPropertiesTo(model);
		model.crouching = crouching;
		model.head.copyFrom(head);
		model.hat.copyFrom(hat);
		model.body.copyFrom(body);
		model.rightArm.copyFrom(rightArm);
		model.leftArm.copyFrom(leftArm);
		model.rightLeg.copyFrom(rightLeg);
		model.leftLeg.copyFrom(leftLeg);
	}

	public void setAllVisible(boolean visible) {
		head.visible = visible;
		hat.visible = visible;
		body.visible = visible;
		rightArm.visible = visible;
		leftArm.visible = visible;
		rightLeg.visible = visible;
		leftLeg.visible = visible;
	}

	@Override
	public void translateToHand(HumanoidArm side, PoseStack poseStack) {
		(side == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
	}
}
