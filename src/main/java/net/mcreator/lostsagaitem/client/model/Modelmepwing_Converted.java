/*
 * Builds and draws a fixed two-piece entity model. It has two empty group parts, "mepwing" and
 * "mepwing2", and each holds one child with the same 41 flat boxes on a 16 by 16 texture.
 * createBodyLayer defines the geometry, and the root baked from it goes to the constructor, which
 * keeps both group parts. renderToBuffer then draws them one after the other with the same light,
 * overlay and color. setupAnim is empty, so the offsets and rotations set in createBodyLayer are
 * never changed by this class.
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

public class Modelmepwing_Converted<T extends Entity> extends EntityModel<T> {
	/**
	 * Layer key from namespace "lost_saga_item", this model's path and layer name "main"; it names
	 * the layer that createBodyLayer's definition is baked under.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "modelmepwing_converted"), "main");
	/**
	 * Group part with no boxes of its own; its geometry lives in the child "mepwing_40_r1" and is
	 * drawn through this part.
	 */
	public final ModelPart mepwing;
	/**
	 * Same role as mepwing, with the geometry in the child "mepwing_41_r1".
	 */
	public final ModelPart mepwing2;

	/**
	 * Expects the root baked from createBodyLayer; "mepwing" and "mepwing2" must match the names
	 * added there or the lookup fails. The _r1 children are reached only through these parts.
	 */
	public Modelmepwing_Converted(ModelPart root) {
		this.mepwing = root.getChild("mepwing");
		this.mepwing2 = root.getChild("mepwing2");
	}

	/**
	 * Every box is 0.072 units deep, spanning z -0.036 to 0.036, so each child is a flat cutout in
	 * its own XY plane, turned only about Y. In mepwing_40_r1, X runs from -7.5431 to 7.2551 +
	 * 0.072 = 7.3271 and Y from -7.308 to 6.3 + 1.296 = 7.596, about 14.9 units each way.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// The parent pose is translation only. The X of 11.3303 puts this group on the positive-X
		// side, against -10.9659 for mepwing2, at the same height of 9.6893.
		PartDefinition mepwing = partdefinition.addOrReplaceChild("mepwing", CubeListBuilder.create(), PartPose.offset(11.3303F, 9.6893F, -4.0924F));

		// Most boxes call mirror() before addBox and mirror(false) after it. This flips that box's
		// texture horizontally and resets the flag, so the next box starts unmirrored. The four
		// boxes without the pair keep their normal texture orientation: texOffs (7, 9), the first
		// (1, 8) and the first two (4, 5) ones. The child pose turns the whole cutout -2.3998 rad
		// (about -137.5°) about Y.
		mepwing.addOrReplaceChild("mepwing_40_r1", CubeListBuilder.create().texOffs(14, 14).mirror().addBox(-7.5431F, 6.3F, -0.036F, 0.504F, 1.296F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 13).mirror().addBox(-6.9671F, 5.076F, -0.036F, 0.504F, 1.224F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(14, 12).mirror().addBox(-7.5431F, 3.78F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 12).mirror().addBox(-6.3911F, 3.78F, -0.036F, 0.576F, 1.296F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 11).mirror().addBox(-2.5751F, 2.132F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 11).mirror().addBox(-6.9671F, 2.556F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 11).mirror().addBox(-5.7431F, 2.556F, -0.036F, 0.504F, 1.224F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 11).mirror().addBox(4.8409F, 1.484F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 10).mirror().addBox(-5.1671F, 1.908F, -0.036F, 0.576F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 10).mirror().addBox(4.8409F, 1.908F, -0.036F, 1.152F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 10).mirror().addBox(-4.5191F, 1.26F, -0.036F, 0.504F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 10).mirror().addBox(-3.2231F, 1.26F, -0.036F, 0.648F, 3.168F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(9, 10).mirror().addBox(-1.3511F, 1.26F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 10).mirror().addBox(1.0969F, 1.26F, -0.036F, 0.504F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 10).mirror().addBox(4.1929F, 1.26F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(2, 10).mirror().addBox(5.4169F, 1.26F, -0.036F, 1.224F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 9).mirror().addBox(-6.3911F, 0.756F, -0.036F, 0.648F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(7, 9).addBox(0.5209F, 0.756F, -0.036F, 0.072F, 0.072F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(8, 9).mirror().addBox(-0.7031F, 0.684F, -0.036F, 0.576F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 9).mirror().addBox(0.5929F, 0.684F, -0.036F, 1.008F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 9).mirror().addBox(-5.7431F, 0.18F, -0.036F, 0.576F, 2.376F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(1, 8).addBox(7.2551F, -0.396F, -0.036F, 0.072F, 1.656F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(1, 8).mirror().addBox(6.8231F, -0.468F, -0.036F, 0.504F, 1.728F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 8).mirror().addBox(-5.1671F, -1.116F, -0.036F, 0.648F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 7).mirror().addBox(-4.5191F, -1.764F, -0.036F, 0.576F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(1, 7).mirror().addBox(5.3831F, -1.764F, -0.036F, 1.944F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 7).mirror().addBox(-3.9431F, -2.412F, -0.036F, 0.648F, 3.672F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 7).mirror().addBox(4.7689F, -2.412F, -0.036F, 0.648F, 4.32F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 6).mirror().addBox(4.1209F, -3.06F, -0.036F, 0.648F, 4.32F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 6).mirror().addBox(-3.2951F, -3.132F, -0.036F, 0.72F, 4.392F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(5, 5).mirror().addBox(2.2489F, -3.708F, -0.036F, 1.368F, 4.968F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 5).mirror().addBox(-2.5751F, -4.852F, -0.036F, 0.648F, 6.984F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 5).addBox(4.0489F, -3.996F, -0.036F, 0.072F, 5.256F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(4, 5).addBox(3.9769F, -4.212F, -0.036F, 0.072F, 5.472F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(6, 5).mirror().addBox(1.6009F, -4.356F, -0.036F, 0.648F, 6.264F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 5).mirror().addBox(3.6169F, -4.356F, -0.036F, 0.36F, 5.616F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(9, 5).mirror().addBox(-1.9271F, -4.5F, -0.036F, 0.576F, 7.632F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(8, 4).mirror().addBox(-1.3511F, -5.22F, -0.036F, 0.648F, 6.48F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 4).mirror().addBox(-0.7031F, -5.868F, -0.036F, 2.304F, 6.552F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 3).mirror().addBox(-0.0551F, -6.588F, -0.036F, 2.304F, 0.72F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(5, 2).mirror().addBox(1.6729F, -7.308F, -0.036F, 1.368F, 0.72F, 0.072F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-4.705F, 6.6624F, 3.9432F, 0.0F, -2.3998F, 0.0F));

		// Built like mepwing, but on the negative-X side and at z -5.0 rather than -4.0924.
		PartDefinition mepwing2 = partdefinition.addOrReplaceChild("mepwing2", CubeListBuilder.create(), PartPose.offset(-10.9659F, 9.6893F, -5.0F));

		// These boxes repeat mepwing_40_r1's sizes, texture offsets and mirror flags, each moved
		// by -0.3049 on X and +4.8 on Y. The child's Y offset of 1.8624 is 4.8 below the 6.6624
		// used there, which cancels the shift. For example, the first box starts at 11.1 + 1.8624
		// = 12.9624, just as 6.3 + 6.6624 = 12.9624. The Y rotation here is -0.6545 rad (about
		// -37.5°), 1.7453 rad (about 100°) less than the other child's.
		mepwing2.addOrReplaceChild("mepwing_41_r1", CubeListBuilder.create().texOffs(14, 14).mirror().addBox(-7.848F, 11.1F, -0.036F, 0.504F, 1.296F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 13).mirror().addBox(-7.272F, 9.876F, -0.036F, 0.504F, 1.224F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(14, 12).mirror().addBox(-7.848F, 8.58F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 12).mirror().addBox(-6.696F, 8.58F, -0.036F, 0.576F, 1.296F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 11).mirror().addBox(-2.88F, 6.932F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 11).mirror().addBox(-7.272F, 7.356F, -0.036F, 0.576F, 2.52F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 11).mirror().addBox(-6.048F, 7.356F, -0.036F, 0.504F, 1.224F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 11).mirror().addBox(4.536F, 6.284F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 10).mirror().addBox(-5.472F, 6.708F, -0.036F, 0.576F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 10).mirror().addBox(4.536F, 6.708F, -0.036F, 1.152F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 10).mirror().addBox(-4.824F, 6.06F, -0.036F, 0.504F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 10).mirror().addBox(-3.528F, 6.06F, -0.036F, 0.648F, 3.168F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(9, 10).mirror().addBox(-1.656F, 6.06F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 10).mirror().addBox(0.792F, 6.06F, -0.036F, 0.504F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 10).mirror().addBox(3.888F, 6.06F, -0.036F, 0.576F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(2, 10).mirror().addBox(5.112F, 6.06F, -0.036F, 1.224F, 0.648F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(13, 9).mirror().addBox(-6.696F, 5.556F, -0.036F, 0.648F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(7, 9).addBox(0.216F, 5.556F, -0.036F, 0.072F, 0.072F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(8, 9).mirror().addBox(-1.008F, 5.484F, -0.036F, 0.576F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 9).mirror().addBox(0.288F, 5.484F, -0.036F, 1.008F, 0.576F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 9).mirror().addBox(-6.048F, 4.98F, -0.036F, 0.576F, 2.376F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(1, 8).addBox(7.56F, 4.404F, -0.036F, 0.072F, 1.656F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(1, 8).mirror().addBox(7.056F, 4.332F, -0.036F, 0.504F, 1.728F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(12, 8).mirror().addBox(-5.472F, 3.684F, -0.036F, 0.648F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 7).mirror().addBox(-4.824F, 3.036F, -0.036F, 0.576F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(1, 7).mirror().addBox(5.112F, 3.036F, -0.036F, 1.944F, 3.024F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(11, 7).mirror().addBox(-4.248F, 2.388F, -0.036F, 0.648F, 3.672F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(3, 7).mirror().addBox(4.464F, 2.388F, -0.036F, 0.648F, 4.32F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 6).mirror().addBox(3.816F, 1.74F, -0.036F, 0.648F, 4.32F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 6).mirror().addBox(-3.6F, 1.668F, -0.036F, 0.72F, 4.392F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(5, 5).mirror().addBox(1.944F, 1.092F, -0.036F, 1.368F, 4.968F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(10, 5).mirror().addBox(-2.88F, -0.052F, -0.036F, 0.648F, 6.984F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 5).addBox(3.744F, 0.804F, -0.036F, 0.072F, 5.256F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(4, 5).addBox(3.672F, 0.588F, -0.036F, 0.072F, 5.472F, 0.072F, new CubeDeformation(0.0F))
		.texOffs(6, 5).mirror().addBox(1.296F, 0.444F, -0.036F, 0.648F, 6.264F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(4, 5).mirror().addBox(3.312F, 0.444F, -0.036F, 0.36F, 5.616F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(9, 5).mirror().addBox(-2.232F, 0.3F, -0.036F, 0.576F, 7.632F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(8, 4).mirror().addBox(-1.656F, -0.42F, -0.036F, 0.648F, 6.48F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 4).mirror().addBox(-1.008F, -1.068F, -0.036F, 2.304F, 6.552F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(6, 3).mirror().addBox(-0.36F, -1.788F, -0.036F, 2.304F, 0.72F, 0.072F, new CubeDeformation(0.0F)).mirror(false)
		.texOffs(5, 2).mirror().addBox(1.368F, -2.508F, -0.036F, 1.368F, 0.72F, 0.072F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(4.9912F, 1.8624F, 5.4508F, 0.0F, -0.6545F, 0.0F));
		// On this 16 by 16 texture, the texOffs values reach (14, 14), and the sub-unit box sizes
		// make each box cover only a small patch.
		return LayerDefinition.create(meshdefinition, 16, 16);
	}

	/**
	 * Empty, so both groups keep the fixed poses from createBodyLayer whatever the entity does.
	 */
	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
		// Each call draws a group with its child's boxes. Both groups get identical light, overlay
		// and color, so this method cannot tint them separately.
		mepwing.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
		// Drawn after mepwing into the same vertex consumer.
		mepwing2.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
	}
}
