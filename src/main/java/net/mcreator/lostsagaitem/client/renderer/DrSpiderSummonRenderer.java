/*
 * Draws the summoned spider entity with the vanilla spider model and a mod texture. The body is
 * first shrunk to half size and then scaled again by the entity's own age scale, so both factors
 * combine.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.entity.DrSpiderSummonEntity;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DrSpiderSummonRenderer extends MobRenderer<DrSpiderSummonEntity, SpiderModel<DrSpiderSummonEntity>> {

    public DrSpiderSummonRenderer(EntityRendererProvider.Context context) {
        // The 0.5F argument is the shadow radius in blocks, chosen separately from the model scale
        // applied in scale().
        super(context, new SpiderModel<>(context.bakeLayer(ModelLayers.SPIDER)), 0.5F);
    }

    @Override
    protected void scale(DrSpiderSummonEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // The two scale calls multiply: an age scale of 1 leaves the model at 0.5, and an age
        // scale of 0.5 brings it to 0.25 on every axis.
        poseStack.scale(entity.getAgeScale(), entity.getAgeScale(), entity.getAgeScale());
    }

    @Override
    public ResourceLocation getTextureLocation(DrSpiderSummonEntity entity) {
        // A fresh ResourceLocation is parsed from this namespaced path each time the texture is
        // asked for.
        return ResourceLocation.parse("lost_saga_item:textures/entities/weathered-steampunk-robot-spider-on-planetminecraft-com.png");
    }
}
