/*
 * Builds a low, long body model: one cube six wide, six tall and fourteen deep, spanning y 18 to
 * 24 above the floor pivot. The renderer bakes the layer under LAYER_LOCATION and hands its root
 * to the constructor, which keeps the part. renderToBuffer draws it each frame, and setupAnim
 * leaves it in place.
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

/**
 * Fenrir wolf body, drawn by FenrirWolfRenderer. All cubes sit in one part, so the whole shape
 * moves together.
 */
public class Modelfenrirwolf<T extends Entity> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "modelfenrirwolf"), "main");
	public final ModelPart bone;

	public Modelfenrirwolf(ModelPart root) {
		// The name must match the child name in createBodyLayer.
		this.bone = root.getChild("bone");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The part's pivot is at y 24, the model's floor, so the cube stands on the ground.
		partdefinition.addOrReplaceChild("bone", CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -6.0F, -7.0F, 6.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// Box UV needs 2*(6+14)=40 by 14+6=20 texels from offset 0,0, within the 64 by 64 texture.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Empty; bone is public, so any pose comes from outside this model.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
