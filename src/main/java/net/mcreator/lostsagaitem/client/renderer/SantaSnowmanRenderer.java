/*
 * Draws the snowman entity with a snow golem style model and texture. Its only size change is the
 * entity's age scale.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelSnowGolemModel;
import net.mcreator.lostsagaitem.entity.SantaSnowmanEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SantaSnowmanRenderer extends MobRenderer<SantaSnowmanEntity, ModelSnowGolemModel<SantaSnowmanEntity>> {

    public SantaSnowmanRenderer(EntityRendererProvider.Context context) {
        // Geometry is baked from ModelSnowGolemModel.LAYER_LOCATION. The 0.5F argument is the
        // shadow radius.
        super(context, new ModelSnowGolemModel<>(context.bakeLayer(ModelSnowGolemModel.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void scale(SantaSnowmanEntity entity, PoseStack poseStack, float partialTickTime) {
        // No base factor is applied, so an age scale of 1 keeps native size and 0.5 halves it on
        // every axis.
        poseStack.scale(entity.getAgeScale(), entity.getAgeScale(), entity.getAgeScale());
    }

    @Override
    public ResourceLocation getTextureLocation(SantaSnowmanEntity entity) {
        // A new ResourceLocation is parsed from this path whenever the texture is requested.
        return ResourceLocation.parse("lost_saga_item:textures/entities/snowman.png");
    }
}
