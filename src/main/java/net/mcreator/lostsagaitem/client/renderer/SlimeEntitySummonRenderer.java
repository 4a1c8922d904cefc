/*
 * Draws the summoned slime entity with the shared converted slime model baked from its layer, a
 * 0.5 shadow radius and one fixed texture. The texture goes through a translucent render type so
 * its alpha channel blends.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelSlimeConverted;
import net.mcreator.lostsagaitem.entity.SlimeEntitySummonEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class SlimeEntitySummonRenderer extends MobRenderer<SlimeEntitySummonEntity, ModelSlimeConverted<SlimeEntitySummonEntity>> {

	public SlimeEntitySummonRenderer(EntityRendererProvider.Context context) {
		super(context, new ModelSlimeConverted<>(context.bakeLayer(ModelSlimeConverted.LAYER_LOCATION)), 0.5f);
	}

	@Override
	@Nullable
	protected RenderType getRenderType(SlimeEntitySummonEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// The three flags are ignored, so every call returns the same translucent type.
		return RenderType.entityTranslucent(getTextureLocation(entity));
	}

	@Override
	protected void scale(SlimeEntitySummonEntity entity, PoseStack poseStack, float partialTickTime) {
		// A factor of 1 leaves the pose unchanged, and the base scaling still runs after it.
		float scale = 1f;
		poseStack.scale(scale, scale, scale);
		super.scale(entity, poseStack, partialTickTime);
	}

	@Override
	public ResourceLocation getTextureLocation(SlimeEntitySummonEntity entity) {
		return ResourceLocation.parse("lost_saga_item:textures/entities/slimeliquid.png");
	}
}
