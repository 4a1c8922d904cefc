/*
 * Draws the alpha hex mob with its baked model and one fixed texture, using a translucent render
 * type and enlarging the model by a constant factor before drawing.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.client.model.Modelalpahex2;
import net.mcreator.lostsagaitem.entity.AlphaHexEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AlphaHexRenderer extends MobRenderer<AlphaHexEntity, Modelalpahex2<AlphaHexEntity>> {

    public AlphaHexRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius; 0 means the mob casts no shadow.
        super(context, new Modelalpahex2<>(context.bakeLayer(Modelalpahex2.LAYER_LOCATION)), 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(AlphaHexEntity entity) {
        return ResourceLocation.parse("lost_saga_item:textures/entities/alpahex2.png");
    }

    @Override
    protected RenderType getRenderType(AlphaHexEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Translucent rendering lets the texture's alpha blend with the scene, and calling
        // getTextureLocation keeps one source for the texture path.
        return RenderType.entityTranslucent(getTextureLocation(entity));
    }

    @Override
    protected void scale(AlphaHexEntity entity, PoseStack poseStack, float partialTickTime) {
        // Fixed model scale.
        float fixedScale = 1.56f;
        // A uniform 1.56 on every axis makes a model one block tall render about 1.56 blocks tall.
        poseStack.scale(fixedScale, fixedScale, fixedScale);
    }
}
