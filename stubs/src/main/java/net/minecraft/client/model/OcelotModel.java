// Stand-in for the host's OcelotModel: written from this mod's calls, not the real host.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** A four-legged cat: head, long body, two-piece tail and legs that trot in diagonal pairs. */
public class OcelotModel<T extends Entity> extends AgeableListModel<T> {
	protected final ModelPart head;
	protected final ModelPart body;
	protected final ModelPart tail1;
	protected final ModelPart tail2;
	protected final ModelPart leftHindLeg;
	protected final ModelPart rightHindLeg;
	protected final ModelPart leftFrontLeg;
	protected final ModelPart rightFrontLeg;

	public OcelotModel(ModelPart root) {
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.tail1 = root.getChild("tail1");
		this.tail2 = root.getChild("tail2");
		this.leftHindLeg = root.getChild("left_hind_leg");
		this.rightHindLeg = root.getChild("right_hind_leg");
		this.leftFrontLeg = root.getChild("left_front_leg");
		this.rightFrontLeg = root.getChild("right_front_leg");
	}

	public static MeshDefinition createBodyMesh(CubeDeformation deformation) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The real ocelot head also has a nose box and two ear boxes. Here it is a single 5×4×5
		// box.
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 4.0F, 5.0F, deformation), PartPose.offset(0.0F, 15.0F, -9.0F));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(20, 0).addBox(-2.0F, 3.0F, -8.0F, 4.0F, 16.0F, 6.0F, deformation), PartPose.offsetAndRotation(0.0F, 12.0F, -10.0F, (float) Math.PI / 2.0F, 0.0F, 0.0F));
		root.addOrReplaceChild("tail1", CubeListBuilder.create().texOffs(0, 15).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 8.0F, 1.0F, deformation), PartPose.offsetAndRotation(0.0F, 15.0F, 8.0F, 0.9F, 0.0F, 0.0F));
		root.addOrReplaceChild("tail2", CubeListBuilder.create().texOffs(4, 15).addBox(-0.5F, 0.0F, 0.0F, 1.0F, 8.0F, 1.0F, deformation), PartPose.offset(0.0F, 20.0F, 14.0F));
		CubeListBuilder hind = CubeListBuilder.create().texOffs(8, 13).addBox(-1.0F, 0.0F, 1.0F, 2.0F, 6.0F, 2.0F, deformation);
		root.addOrReplaceChild("left_hind_leg", hind, PartPose.offset(1.1F, 18.0F, 5.0F));
		root.addOrReplaceChild("right_hind_leg", hind, PartPose.offset(-1.1F, 18.0F, 5.0F));
		CubeListBuilder front = CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 10.0F, 2.0F, deformation);
		root.addOrReplaceChild("left_front_leg", front, PartPose.offset(1.2F, 14.1F, -5.0F));
		root.addOrReplaceChild("right_front_leg", front, PartPose.offset(-1.2F, 14.1F, -5.0F));
		return mesh;
	}

	@Override
	protected Iterable<ModelPart> headParts() {
		return List.of(head);
	}

	@Override
	protected Iterable<ModelPart> bodyParts() {
		return List.of(body, leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg, tail1, tail2);
	}

	/**
	 * The real model picks its leg and tail formulas by gait (sneaking, walking, sprinting or
	 * sitting) and moves parts to match beforehand. This stub always uses one set, and its 0.3 leg
	 * phase offsets are the ones the real model uses only for sprinting.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		head.xRot = headPitch * ((float) Math.PI / 180F);
		head.yRot = netHeadYaw * ((float) Math.PI / 180F);
		leftHindLeg.xRot = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
		rightHindLeg.xRot = Mth.cos(limbSwing * 0.6662F + 0.3F) * limbSwingAmount;
		leftFrontLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI + 0.3F) * limbSwingAmount;
		rightFrontLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * limbSwingAmount;
		tail2.xRot = 1.7278761F + (float) Math.PI / 4F * Mth.cos(limbSwing) * limbSwingAmount;
	}
}
