/*
 * Draws the phoenix totem entity with a phantom-style model at 1.5 times its size. It uses a wider
 * shadow and a texture location cached in a field.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.ModelPhantomModel;
import net.mcreator.lostsagaitem.entity.PhoenixTotemEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class PhoenixTotemRenderer extends MobRenderer<PhoenixTotemEntity, ModelPhantomModel<PhoenixTotemEntity>> {

    /**
     * Parsed once per renderer and returned on every call, instead of being rebuilt each time.
     */
    private final ResourceLocation entityTexture = ResourceLocation.parse("lost_saga_item:textures/entities/phoenix-phantom-on-planetminecraft-com_1.png");

    public PhoenixTotemRenderer(EntityRendererProvider.Context context) {
        // A 1.0 shadow radius is twice the 0.5 used by most renderers here.
        super(context, new ModelPhantomModel<>(context.bakeLayer(ModelPhantomModel.LAYER_LOCATION)), 1.f);
    }

    @Override
    protected void scale(PhoenixTotemEntity entity, PoseStack poseStack, float partialTickTime) {
        // Fixed at 1.5; unlike the summon renderers, no age-scale factor is applied.
        poseStack.scale(1.5F, 1.5F, 1.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PhoenixTotemEntity entity) {
        return entityTexture;
    }
}
