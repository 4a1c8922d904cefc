/*
 * Draws the summoned wolf entity with a custom baked model and texture. The model is enlarged to
 * 1.8 times its size and then multiplied by the entity's age scale, so both factors combine.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelCustomModel;
import net.mcreator.lostsagaitem.entity.FenrirSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FenrirSummonRenderer extends MobRenderer<FenrirSummonEntity, ModelCustomModel<FenrirSummonEntity>> {

    public FenrirSummonRenderer(EntityRendererProvider.Context context) {
        // The model geometry comes from the layer registered under
        // ModelCustomModel.LAYER_LOCATION. The 0.5F argument is only the shadow radius.
        super(context, new ModelCustomModel<>(context.bakeLayer(ModelCustomModel.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void scale(FenrirSummonEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(1.8F, 1.8F, 1.8F);
        // The factors multiply: an age scale of 1 gives 1.8, and an age scale of 0.5 gives 0.9 per
        // axis.
        poseStack.scale(entity.getAgeScale(), entity.getAgeScale(), entity.getAgeScale());
    }

    @Override
    public ResourceLocation getTextureLocation(FenrirSummonEntity entity) {
        // This is the same texture file that FenrirWolfRenderer uses.
        return ResourceLocation.parse("lost_saga_item:textures/entities/farraclaw-the-wolf-on-planetminecraft-com.png");
    }
}
