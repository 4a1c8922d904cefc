// Stand-in for the host's HumanoidArmorLayer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Draws what is worn in the four armour slots: the legs piece on the inner model, the others on the outer
 * one, each posed like the wearer and showing only the parts its slot covers.
 */
public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
	private final A innerModel;
	private final A outerModel;

	public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
		super(renderer);
		this.innerModel = innerModel;
		this.outerModel = outerModel;
	}

	@Override
	public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		renderArmorPiece(poseStack, bufferSource, entity, EquipmentSlot.CHEST, packedLight, outerModel);
		renderArmorPiece(poseStack, bufferSource, entity, EquipmentSlot.LEGS, packedLight, innerModel);
		renderArmorPiece(poseStack, bufferSource, entity, EquipmentSlot.FEET, packedLight, outerModel);
		renderArmorPiece(poseStack, bufferSource, entity, EquipmentSlot.HEAD, packedLight, outerModel);
	}

	private void renderArmorPiece(PoseStack poseStack, MultiBufferSource bufferSource, T entity, EquipmentSlot slot, int packedLight, A model) {
		ItemStack stack = entity.getItemBySlot(slot);
		// Any non-empty stack is drawn here, but the host draws only an armour item whose own slot
		// matches this one.
		if (stack.isEmpty())
			return;
		getParentModel().copyPropertiesTo(model);
		setPartVisibility(model, slot);
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// Here the path is built from the item's id. The host takes it from the armour material's
		// layers, such as iron_layer_1, and adds dye colour, trims and glint.
		ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/models/armor/" + id.getPath() + (slot == EquipmentSlot.LEGS ? "_layer_2.png" : "_layer_1.png"));
		model.renderToBuffer(poseStack, bufferSource.getBuffer(RenderType.armorCutoutNoCull(texture)), packedLight, OverlayTexture.NO_OVERLAY, -1);
	}

	protected void setPartVisibility(A model, EquipmentSlot slot) {
		model.setAllVisible(false);
		switch (slot) {
			case HEAD -> {
				model.head.visible = true;
				model.hat.visible = true;
			}
			case CHEST -> {
				model.body.visible = true;
				model.rightArm.visible = true;
				model.leftArm.visible = true;
			}
			case LEGS -> {
				model.body.visible = true;
				model.rightLeg.visible = true;
				model.leftLeg.visible = true;
			}
			case FEET -> {
				model.rightLeg.visible = true;
				model.leftLeg.visible = true;
			}
			default -> {
			}
		}
	}
}
