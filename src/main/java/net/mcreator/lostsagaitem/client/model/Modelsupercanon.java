/*
 * Builds a single-part model made of twelve cubes, laid out on a 128 by 128 texture.
 * createBodyLayer defines the part, the constructor takes the baked "bone" child, and
 * renderToBuffer draws it without any animation.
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

public class Modelsupercanon<T extends Entity> extends EntityModel<T> {
	/**
	 * Names this model's layer with the lost_saga_item namespace and the "main" layer name.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("lost_saga_item", "modelsupercanon"), "main");
	public final ModelPart bone;

	public Modelsupercanon(ModelPart root) {
		// Must use the same child name that createBodyLayer registers, "bone".
		this.bone = root.getChild("bone");
	}

	/**
	 * Every cube hangs from one pivot at y 15.0417, and that value cancels the fractional local y
	 * coordinates. For example, the 14 by 2 by 15 plate starts at local y 6.9583 and so spans
	 * world y 22.0 to 24.0. The box facing forward, 12 by 11 by 3, starts at local y -7.0417 and
	 * spans world y 8.0 to 19.0.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		PartDefinition bone = partdefinition
				.addOrReplaceChild("bone",
						CubeListBuilder.create().texOffs(44, 33).addBox(0.0417F, -3.0417F, 11.375F, 2.0F, 2.0F, 3.0F,
								new CubeDeformation(0.0F)).texOffs(0, 0).addBox(-5.9583F, 6.9583F, -6.625F, 14.0F, 2.0F,
										15.0F, new CubeDeformation(0.0F)).texOffs(52, 52).addBox(-0.9583F, 1.9583F,
												-1.625F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(0, 38)
								.addBox(-2.9583F, -5.0417F, -9.625F, 8.0F, 7.0F, 10.0F, new CubeDeformation(0.0F))
								.texOffs(2, 19).addBox(-3.9583F, -6.0417F, 1.375F, 10.0F, 9.0F, 10.0F,
										new CubeDeformation(0.0F)).texOffs(36, 38).addBox(-4.9583F, -7.0417F,
												-12.625F, 12.0F, 11.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(0, 55)
								.addBox(6.0417F, -0.0417F, -1.625F, 1.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
								.texOffs(44, 21).addBox(6.0417F, -5.0417F, -2.625F, 1.0F, 5.0F, 7.0F,
										new CubeDeformation(0.0F)).texOffs(44, 17).addBox(-3.9583F, -6.0417F, -1.625F,
												10.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(36, 52)
								.addBox(-4.9583F, -5.0417F, -2.625F, 1.0F, 5.0F, 7.0F, new CubeDeformation(0.0F))
								.texOffs(12, 55).addBox(-4.9583F, -0.0417F, -1.625F, 1.0F, 7.0F, 5.0F,
										new CubeDeformation(0.0F)).texOffs(60, 0).addBox(-0.9583F, -4.0417F, 14.375F,
												4.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)),
						PartPose.offset(-1.0802F, 15.0417F, -0.8563F));
		// The UV offsets reach as far as (60, 52), so this uses a 128 by 128 texture rather than
		// 64 by 64.
		return LayerDefinition.create(meshdefinition, 128, 128);
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			int rgb) {
		// All twelve cubes belong to one part, so a single render call draws the whole model.
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, rgb);
	}

	/**
	 * Empty, so the model always keeps its fixed pose.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {
	}
}
