/*
 * Draws the summoned hopping-hat entity with a custom zombie-style model and texture. Its only
 * size change is the entity's age scale.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelGangxiZombie;
import net.mcreator.lostsagaitem.entity.GangxiHatSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GangxiHatSummonRenderer extends MobRenderer<GangxiHatSummonEntity, ModelGangxiZombie<GangxiHatSummonEntity>> {

    public GangxiHatSummonRenderer(EntityRendererProvider.Context context) {
        // The geometry is baked from ModelGangxiZombie.LAYER_LOCATION. The 0.5F argument is the
        // shadow radius.
        super(context, new ModelGangxiZombie<>(context.bakeLayer(ModelGangxiZombie.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void scale(GangxiHatSummonEntity entity, PoseStack poseStack, float partialTickTime) {
        // No base factor is applied here, so the model keeps its native size when the age scale is
        // 1 and halves when it is 0.5.
        poseStack.scale(entity.getAgeScale(), entity.getAgeScale(), entity.getAgeScale());
    }

    @Override
    public ResourceLocation getTextureLocation(GangxiHatSummonEntity entity) {
        // A new ResourceLocation is parsed from this path on every call.
        return ResourceLocation.parse("lost_saga_item:textures/entities/jiangshi-mei.png");
    }
}
