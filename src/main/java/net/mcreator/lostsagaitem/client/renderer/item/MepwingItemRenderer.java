/*
 * Draws the mepwing item by rendering a baked entity model. The constructor bakes that model once
 * and records a start time. Each renderByItem call applies the item's display transform for the
 * context, shifts and flips the pose into model space, and picks a buffer with glint when the
 * stack has foil. It then feeds elapsed real time to setupAnim as the animation age and draws.
 */
package net.mcreator.lostsagaitem.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.lostsagaitem.client.model.Modelmepwing_Converted;
import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MepwingItemRenderer extends BlockEntityWithoutLevelRenderer {
	private final EntityModelSet entityModelSet;
	private final ItemStack transformSource;
	/**
	 * Only key 0 is ever filled, in the constructor.
	 */
	private final Map<Integer, EntityModel<?>> models = new HashMap<>();
	private final long start;
	private final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.parse("lost_saga_item:textures/item/none1.png");

	public MepwingItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
		super(blockEntityRenderDispatcher, entityModelSet);
		this.entityModelSet = entityModelSet;
		// This stack exists so its baked item model can supply the per-context display transforms.
		this.transformSource = new ItemStack((ItemLike) LostSagaItemModItems.MEPWING.get());
		this.start = System.currentTimeMillis();
		this.models.put(0, new Modelmepwing_Converted<>(this.entityModelSet.bakeLayer(Modelmepwing_Converted.LAYER_LOCATION)));
	}

	public void renderByItem(ItemStack itemstack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		EntityModel<?> model = this.models.get(0);
		ResourceLocation texture = this.DEFAULT_TEXTURE;
		// Without a model nothing is drawn and the pose stack is left untouched.
		if (model == null) {
			return;
		}
		poseStack.pushPose();
		// The transform is mirrored for the two left-hand contexts.
		Minecraft.getInstance().getItemRenderer().getModel(this.transformSource, null, null, 0).applyTransform(displayContext, poseStack, isLeftHand(displayContext));
		// GUI and item-frame contexts lift the model by 1.5, all others by 2.0.
		poseStack.translate(0.5D, isInventory(displayContext) ? 1.5D : 2.0D, 0.5D);
		// Y is flipped so an entity model, built with Y pointing down, stands upright. Z is
		// flipped only in the GUI.
		poseStack.scale(1.0F, -1.0F, displayContext == ItemDisplayContext.GUI ? -1.0F : 1.0F);
		VertexConsumer vertexConsumer = ItemRenderer.getFoilBufferDirect(bufferSource, model.renderType(texture), false, itemstack.hasFoil());
		// Age is elapsed milliseconds divided by 50, one tick per 50 ms, so after 1000 ms the age
		// is 20.0. No entity is passed, so setupAnim receives null.
		model.setupAnim(null, 0.0F, 0.0F, (System.currentTimeMillis() - this.start) / 50.0F, 0.0F, 0.0F);
		model.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay);
		poseStack.popPose();
	}

	private static boolean isLeftHand(ItemDisplayContext type) {
		return type == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || type == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
	}

	private static boolean isInventory(ItemDisplayContext type) {
		return type == ItemDisplayContext.GUI || type == ItemDisplayContext.FIXED;
	}
}
