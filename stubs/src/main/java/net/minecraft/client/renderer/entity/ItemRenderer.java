// Stand-in for the host's ItemRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;

/** Draws an item as one flat sprite quad after its model's display transform, or with its own renderer when it has one. */
public class ItemRenderer {
	private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.parse("minecraft:textures/atlas/blocks.png");

	private final BakedModel itemModel = new BakedModel();

	/**
	 * The same model is returned for every stack, unlike the real renderer, which looks up the
	 * item's model and applies its overrides.
	 */
	public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
		return itemModel;
	}

	public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay, PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
		if (stack.isEmpty())
			return;
		poseStack.pushPose();
		getModel(stack, level, null, seed).applyTransform(displayContext, poseStack, false);
		IClientItemExtensions extensions = IClientItemExtensions.of(stack.getItem());
		// The custom renderer is chosen whenever the item has client extensions, while the real
		// renderer chooses it when the baked model is marked as a custom renderer.
		if (extensions != IClientItemExtensions.DEFAULT) {
			extensions.getCustomRenderer().renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
			poseStack.popPose();
			return;
		}
		VertexConsumer buffer = getFoilBufferDirect(bufferSource, RenderType.entityCutoutNoCull(BLOCK_ATLAS), true, stack.hasFoil());
		Matrix4f pose = poseStack.last().pose();
		buffer.addVertex(pose, -0.5F, -0.5F, 0.0F).setColor(-1).setUv(0.0F, 1.0F).setOverlay(packedOverlay).setLight(packedLight).setNormal(0.0F, 0.0F, 1.0F);
		buffer.addVertex(pose, 0.5F, -0.5F, 0.0F).setColor(-1).setUv(1.0F, 1.0F).setOverlay(packedOverlay).setLight(packedLight).setNormal(0.0F, 0.0F, 1.0F);
		buffer.addVertex(pose, 0.5F, 0.5F, 0.0F).setColor(-1).setUv(1.0F, 0.0F).setOverlay(packedOverlay).setLight(packedLight).setNormal(0.0F, 0.0F, 1.0F);
		buffer.addVertex(pose, -0.5F, 0.5F, 0.0F).setColor(-1).setUv(0.0F, 0.0F).setOverlay(packedOverlay).setLight(packedLight).setNormal(0.0F, 0.0F, 1.0F);
		poseStack.popPose();
	}

	/** The buffer for the render type; the enchantment glint would be layered over foiled items. */
	public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType, boolean noEntity, boolean withGlint) {
		// The glint flag is ignored, whereas the real method layers the glint buffer over the base
		// buffer when it is set.
		return bufferSource.getBuffer(renderType);
	}
}
