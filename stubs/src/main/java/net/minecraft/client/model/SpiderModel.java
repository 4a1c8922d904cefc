// Stand-in for the host's SpiderModel: written from this mod's calls, not the real host.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Head, neck, body and eight legs; the legs sweep in alternating pairs as it walks. */
public class SpiderModel<T extends Entity> extends HierarchicalModel<T> {
	private static final String[] LEGS = {"right_hind_leg", "left_hind_leg", "right_middle_hind_leg", "left_middle_hind_leg", "right_middle_front_leg", "left_middle_front_leg", "right_front_leg", "left_front_leg"};

	private final ModelPart root;
	private final ModelPart head;
	private final ModelPart[] legs = new ModelPart[LEGS.length];

	public SpiderModel(ModelPart root) {
		this.root = root;
		this.head = root.getChild("head");
		for (int i = 0; i < LEGS.length; i++)
			legs[i] = root.getChild(LEGS[i]);
	}

	public static LayerDefinition createSpiderBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(32, 4).addBox(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F), PartPose.offset(0.0F, 15.0F, -3.0F));
		root.addOrReplaceChild("body0", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.offset(0.0F, 15.0F, 0.0F));
		root.addOrReplaceChild("body1", CubeListBuilder.create().texOffs(0, 12).addBox(-5.0F, -4.0F, -6.0F, 10.0F, 8.0F, 12.0F), PartPose.offset(0.0F, 15.0F, 9.0F));
		CubeListBuilder right = CubeListBuilder.create().texOffs(18, 0).addBox(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F);
		CubeListBuilder left = CubeListBuilder.create().texOffs(18, 0).mirror().addBox(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F);
		// Hind pair first: each pair sits one pixel further forward and fans out less.
		float[] z = {2.0F, 1.0F, 0.0F, -1.0F};
		float[] yaw = {0.7853982F, 0.3926991F, -0.3926991F, -0.7853982F};
		for (int pair = 0; pair < 4; pair++) {
			// Every pair here tilts down by π/4. The real model uses 0.58119464 for the two middle
			// pairs.
			root.addOrReplaceChild(LEGS[pair * 2], right, PartPose.offsetAndRotation(-4.0F, 15.0F, z[pair], 0.0F, yaw[pair], -0.7853982F));
			root.addOrReplaceChild(LEGS[pair * 2 + 1], left, PartPose.offsetAndRotation(4.0F, 15.0F, z[pair], 0.0F, -yaw[pair], 0.7853982F));
		}
		return LayerDefinition.create(mesh, 64, 32);
	}

	@Override
	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		head.yRot = netHeadYaw * ((float) Math.PI / 180F);
		head.xRot = headPitch * ((float) Math.PI / 180F);
		for (int pair = 0; pair < 4; pair++) {
			// The phase plus pair·π/2 gives the pairs, from hind to front, offsets of 0, 3π/2, π
			// and π/2 (mod 2π). The real model uses 0, π, π/2 and 3π/2.
			float phase = pair % 2 == 0 ? 0.0F : (float) Math.PI;
			float sweep = -(Mth.cos(limbSwing * 0.6662F * 2.0F + phase + pair * (float) Math.PI / 2.0F) * 0.4F) * limbSwingAmount;
			float lift = Math.abs(Mth.sin(limbSwing * 0.6662F + phase + pair * (float) Math.PI / 2.0F) * 0.4F) * limbSwingAmount;
			ModelPart rightLeg = legs[pair * 2];
			ModelPart leftLeg = legs[pair * 2 + 1];
			rightLeg.resetPose();
			leftLeg.resetPose();
			rightLeg.yRot += sweep;
			leftLeg.yRot -= sweep;
			rightLeg.zRot += lift;
			leftLeg.zRot -= lift;
		}
	}
}
