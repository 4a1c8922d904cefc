/*
 * Defines a static bird-like model with no animation: a body, two mirrored wings and a fanned
 * tail. createBodyLayer builds the part tree, which is baked into a ModelPart and handed to the
 * constructor. The constructor pulls out the four top-level parts by name, and renderToBuffer
 * draws them. Rotated sub-parts such as wing tips and tail feathers are children of a top-level
 * part, so they are drawn when that part renders and keep their offset from it.
 */
package net.mcreator.lostsagaitem.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class Modelpho_Converted<T extends Entity> extends EntityModel<T> {
	/**
	 * Names this model's layer with the lost_saga_item namespace and the "main" layer name.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("lost_saga_item", "modelpho_converted"), "main");

	public final ModelPart bone;
	public final ModelPart bone2;
	public final ModelPart bone4;
	public final ModelPart bone3;

	/**
	 * Each name passed to getChild must match a name added to the root in createBodyLayer. Only
	 * the four root children are kept, because the "_r1" parts are reached through their parents.
	 */
	public Modelpho_Converted(ModelPart root) {
		this.bone = root.getChild("bone");
		this.bone2 = root.getChild("bone2");
		this.bone4 = root.getChild("bone4");
		this.bone3 = root.getChild("bone3");
	}

	/**
	 * Each addBox takes a corner and a size relative to its part's pivot, and texOffs picks the UV
	 * origin inside the 64 by 64 texture declared at the end. For example, the body's first box
	 * starts at local y -2.4751 on a pivot at y 17.4751, so it spans world y 15.0 to 17.0.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The body and head: a stack of eight cubes along z. The last two 0.8-wide cubes reach
		// down from y 17.0 to 19.5 as legs.
		PartDefinition bone = partdefinition.addOrReplaceChild("bone",
				CubeListBuilder.create().texOffs(0, 14).addBox(-3.9198F, -2.4751F, 0.4F, 3.0F, 2.0F, 8.0F,
						new CubeDeformation(0.0F)).texOffs(32, 8).addBox(-4.6198F, -3.0751F, -0.4F, 4.4F, 3.2F, 2.8F,
								new CubeDeformation(0.0F)).texOffs(10, 38).addBox(-3.6198F, -2.6751F, -1.8F, 2.4F, 1.7F,
										2.4F, new CubeDeformation(0.0F)).texOffs(0, 38).addBox(-4.0198F, -3.4751F,
												-3.6F, 3.2F, 2.8F, 2.2F, new CubeDeformation(0.0F)).texOffs(18, 39)
						.addBox(-3.4198F, -2.2751F, -4.8F, 2.0F, 1.1F, 1.4F, new CubeDeformation(0.0F)).texOffs(18, 30)
						.addBox(-3.2198F, -5.2751F, -2.8F, 1.6F, 1.8F, 0.4F, new CubeDeformation(0.0F)).texOffs(28, 39)
						.addBox(-1.9198F, -0.4751F, 2.8F, 0.8F, 2.5F, 0.8F, new CubeDeformation(0.0F)).texOffs(24, 39)
						.addBox(-3.7198F, -0.4751F, 2.8F, 0.8F, 2.5F, 0.8F, new CubeDeformation(0.0F)),
				PartPose.offset(2.4198F, 17.4751F, -4.4F));

		// The left wing panel spans local x -9.1174 to 0.3826, which puts it at world x 1.5 to
		// 11.0 once the pivot at 10.6174 is added.
		PartDefinition bone2 = partdefinition.addOrReplaceChild("bone2",
				CubeListBuilder.create().texOffs(0, 0).addBox(-9.1174F, -0.1257F, -3.0F, 9.5F, 0.6F, 6.4F,
						new CubeDeformation(0.0F)),
				PartPose.offset(10.6174F, 15.8257F, 0.8F));

		// The wing tip pivots on the panel's outer edge (local x 0.3826, world 11.0) and extends 8
		// units outward. It is tilted about z by -0.0873 rad, roughly -5 degrees.
		PartDefinition left_wing_tip_r1 = bone2
				.addOrReplaceChild("left_wing_tip_r1",
						CubeListBuilder.create().texOffs(22, 14).addBox(0.0F, -0.2F, -1.8F, 8.0F, 0.4F, 4.8F,
								new CubeDeformation(0.0F)),
						PartPose.offsetAndRotation(0.3826F, 0.1743F, -0.8F, 0.0F, 0.0F, -0.0873F));

		// Tail base. Its four feather children below share a pivot near local z -1.9, which is
		// world y 16.0 and z about 8.0.
		PartDefinition bone4 = partdefinition.addOrReplaceChild("bone4",
				CubeListBuilder.create().texOffs(22, 24).addBox(-0.8F, 0.0667F, -1.7117F, 1.6F, 0.4F, 7.8F,
						new CubeDeformation(0.0F)).texOffs(0, 24).addBox(-3.2F, -0.3333F, -6.1117F, 6.4F, 0.6F, 4.7F,
								new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 15.6333F, 9.9117F));

		// Each feather is a long thin cube turned about y, and the left and right pairs use
		// mirrored angles. The white feathers turn by 0.6109 rad (about 35 degrees) and the plain
		// ones by 0.3491 rad (about 20 degrees).
		PartDefinition tail_white_right_r1 = bone4.addOrReplaceChild("tail_white_right_r1",
				CubeListBuilder.create().texOffs(34, 32).addBox(-1.4F, -0.8F, -0.3F, 0.5F, 0.3F, 7.0F,
						new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.3667F, -2.1117F, 0.0F, -0.6109F, 0.0F));

		PartDefinition tail_right_r1 = bone4.addOrReplaceChild("tail_right_r1",
				CubeListBuilder.create().texOffs(32, 0).addBox(-2.0F, -0.4F, -0.2F, 0.6F, 0.4F, 7.7F,
						new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.3667F, -1.9117F, 0.0F, -0.3491F, 0.0F));

		PartDefinition tail_left_r1 = bone4.addOrReplaceChild("tail_left_r1",
				CubeListBuilder.create().texOffs(0, 30).addBox(1.4F, -0.4F, -0.2F, 0.6F, 0.4F, 7.7F,
						new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.3667F, -1.9117F, 0.0F, 0.3491F, 0.0F));

		PartDefinition tail_white_left_r1 = bone4.addOrReplaceChild("tail_white_left_r1",
				CubeListBuilder.create().texOffs(18, 32).addBox(0.9F, -0.8F, -0.3F, 0.5F, 0.3F, 7.0F,
						new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.3667F, -2.1117F, 0.0F, 0.6109F, 0.0F));

		// The right wing mirrors bone2: the pivot is at x -10.6174 and the box spans local -0.3826
		// to 9.1174, which gives world x -11.0 to -1.5.
		PartDefinition bone3 = partdefinition
				.addOrReplaceChild("bone3",
						CubeListBuilder.create().texOffs(0, 7).addBox(-0.3826F, -0.1257F, -3.0F, 9.5F, 0.6F, 6.4F,
								new CubeDeformation(0.0F)),
						PartPose.offset(-10.6174F, 15.8257F, 0.8F));

		// The right wing tip is the mirror of the left one: its box extends toward negative x and
		// its z tilt has the opposite sign.
		PartDefinition right_wing_tip_r1 = bone3
				.addOrReplaceChild("right_wing_tip_r1",
						CubeListBuilder.create().texOffs(22, 19).addBox(-8.0F, -0.2F, -1.8F, 8.0F, 0.4F, 4.8F,
								new CubeDeformation(0.0F)),
						PartPose.offsetAndRotation(-0.3826F, 0.1743F, -0.8F, 0.0F, 0.0F, 0.0873F));
		// The 64 by 64 size must match the texture the UV offsets were laid out for.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Draws the four root parts, and each one draws its own children. packedLight, packedOverlay
	 * and the rgb tint are passed through unchanged.
	 */
	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			int rgb) {
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
		bone2.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
		bone4.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
		bone3.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
	}

	/**
	 * Left empty, so every part keeps the pose it was given in createBodyLayer whatever the entity
	 * does.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
	}
}
