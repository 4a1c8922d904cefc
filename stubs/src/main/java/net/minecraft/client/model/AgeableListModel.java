// Stand-in for the host's AgeableListModel: written from this mod's calls, not the real host.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model drawn as a list of head parts and body parts; for the young, the body is drawn at half size. */
public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
	protected AgeableListModel() {
	}

	protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) {
		super(renderType);
	}

	protected abstract Iterable<ModelPart> headParts();

	protected abstract Iterable<ModelPart> bodyParts();

	@Override
	public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
		for (ModelPart part : headParts())
			part.render(poseStack, buffer, packedLight, packedOverlay, color);
		poseStack.pushPose();
		if (young) {
			poseStack.scale(0.5F, 0.5F, 0.5F);
			poseStack.translate(0.0F, 1.5F, 0.0F);
		}
		for (ModelPart part : bodyParts())
			part.render(poseStack, buffer, packedLight, packedOverlay, color);
		poseStack.popPose();
	}
}
