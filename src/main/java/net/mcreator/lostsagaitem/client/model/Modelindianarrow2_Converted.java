/*
 * Builds a fixed, unanimated entity model from one long thin box and four small tilted boxes
 * attached to it as children, on a 32 by 32 texture. createBodyLayer describes the geometry, and
 * the root baked from that definition goes to the constructor, which keeps the "bone" part.
 * renderToBuffer draws that part together with its children, and setupAnim leaves the built pose
 * untouched.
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

public class Modelindianarrow2_Converted<T extends Entity> extends EntityModel<T> {
	/**
	 * Key made of namespace "lost_saga_item", this model's path and the layer name "main". It
	 * names the layer that createBodyLayer's definition is baked under and fetched from.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "modelindianarrow_2_converted"), "main");
	public final ModelPart bone;

	/**
	 * Expects the root baked from createBodyLayer; "bone" must match the name added there or the
	 * child lookup fails.
	 */
	public Modelindianarrow2_Converted(ModelPart root) {
		this.bone = root.getChild("bone");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The shaft is 8.862 units long on Z and 0.633 on X and Y. The 3.1416 rad Y rotation
		// (about 180°) turns its local Z span of -0.8372 to 8.0248 into -8.0248 to 0.8372, to
		// which the 2.9752 Z offset is then added.
		PartDefinition bone = partdefinition.addOrReplaceChild("bone", CubeListBuilder.create().texOffs(0, 0).addBox(-0.3165F, -0.2149F, -0.8372F, 0.633F, 0.633F, 8.862F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.3165F, 21.1509F, 2.9752F, 0.0F, 3.1416F, 0.0F));

		// All four children use the same 0.633 by 1.266 by 0.633 box, placed near local z -0.871
		// at the shaft's low-Z end. As children of bone, they follow its pose and are drawn with
		// it.
		bone.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(4, 10).addBox(-0.3165F, -0.633F, -0.3165F, 0.633F, 1.266F, 0.633F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.633F, -0.0321F, -0.871F, 0.9973F, -0.1973F, 1.2215F));

		bone.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(8, 10).addBox(-0.3165F, -0.633F, -0.3165F, 0.633F, 1.266F, 0.633F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.633F, -0.0321F, -0.871F, 2.4372F, -0.1973F, 1.2215F));

		bone.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(0, 12).addBox(-0.3165F, -0.633F, -0.3165F, 0.633F, 1.266F, 0.633F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.6651F, -0.871F, 2.2253F, 0.0F, 0.0F));

		bone.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(0, 10).addBox(-0.3165F, -0.633F, -0.3165F, 0.633F, 1.266F, 0.633F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.6277F, -0.9809F, 0.9163F, 0.0F, 0.0F));
		// The 32 by 32 size sets how the texOffs pixel positions above map onto the texture.
		return LayerDefinition.create(meshdefinition, 32, 32);
	}

	/**
	 * Empty, so no part is posed from entity state.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Rendering bone also renders its four children.
		bone.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
