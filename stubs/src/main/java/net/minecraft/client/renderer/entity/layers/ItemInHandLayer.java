// Stand-in for the host's ItemInHandLayer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the main-hand and off-hand items at the model's hands. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {
	private final ItemInHandRenderer itemInHandRenderer;

	public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
		super(renderer);
		this.itemInHandRenderer = itemInHandRenderer;
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		// No half-size translate and scale is applied for a young parent model, so baby mobs hold
		// full-size items here, unlike in the host.
		boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
		ItemStack left = rightHanded ? entity.getOffhandItem() : entity.getMainHandItem();
		ItemStack right = rightHanded ? entity.getMainHandItem() : entity.getOffhandItem();
		renderArmWithItem(entity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, poseStack, bufferSource, packedLight);
		renderArmWithItem(entity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, poseStack, bufferSource, packedLight);
	}

	protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, HumanoidArm arm, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		if (stack.isEmpty())
			return;
		poseStack.pushPose();
		getParentModel().translateToHand(arm, poseStack);
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
		boolean leftHand = arm == HumanoidArm.LEFT;
		poseStack.translate((leftHand ? -1 : 1) / 16.0F, 0.125F, -0.625F);
		itemInHandRenderer.renderItem(entity, stack, displayContext, leftHand, poseStack, bufferSource, packedLight);
		poseStack.popPose();
	}
}
