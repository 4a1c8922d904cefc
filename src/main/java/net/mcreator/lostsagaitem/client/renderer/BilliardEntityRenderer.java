/*
 * Draws the billiard entity as a half-size player-shaped humanoid with one texture, and adds a
 * layer so any worn armour is drawn over the body with the player armour models.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.entity.BilliardEntityEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class BilliardEntityRenderer extends HumanoidMobRenderer<BilliardEntityEntity, HumanoidModel<BilliardEntityEntity>> {

	public BilliardEntityRenderer(EntityRendererProvider.Context context) {
		// Uses the player body layer with a shadow radius of 0.5.
		super(context, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
		// The inner and outer player armour layers give the armour layer the two models it needs
		// for leggings and for the other pieces.
		this.addLayer(new HumanoidArmorLayer(this, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
	}

	@Override
	protected void scale(BilliardEntityEntity entity, PoseStack poseMatrixStack, float f) {
		// Halving every axis makes a 1.8-block-tall player model render about 0.9 blocks tall.
		poseMatrixStack.scale(0.5F, 0.5F, 0.5F);
	}

	@Override
	public ResourceLocation getTextureLocation(BilliardEntityEntity entity) {
		// Every instance uses this single texture.
		return ResourceLocation.parse("lost_saga_item:textures/entities/transparent-stone.png");
	}
}
