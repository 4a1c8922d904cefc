/*
 * Draws the wolf entity with its own baked model at the model's native size, since no scale
 * override is present.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelfenrirwolf;
import net.mcreator.lostsagaitem.entity.FenrirWolfEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FenrirWolfRenderer extends MobRenderer<FenrirWolfEntity, Modelfenrirwolf<FenrirWolfEntity>> {

    public FenrirWolfRenderer(EntityRendererProvider.Context context) {
        // The 0.5F argument is the shadow radius. The geometry is baked from
        // Modelfenrirwolf.LAYER_LOCATION.
        super(context, new Modelfenrirwolf<>(context.bakeLayer(Modelfenrirwolf.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(FenrirWolfEntity entity) {
        // This texture is shared with FenrirSummonRenderer, so changing the file changes both
        // entities.
        return ResourceLocation.parse("lost_saga_item:textures/entities/farraclaw-the-wolf-on-planetminecraft-com.png");
    }
}
