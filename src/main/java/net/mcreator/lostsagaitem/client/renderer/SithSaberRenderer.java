/*
 * Draws the saber entity as a mob with its own baked model and texture, at native size.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelsithsaber;
import net.mcreator.lostsagaitem.entity.SithSaberEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SithSaberRenderer extends MobRenderer<SithSaberEntity, Modelsithsaber<SithSaberEntity>> {

    public SithSaberRenderer(EntityRendererProvider.Context context) {
        // The geometry comes from Modelsithsaber.LAYER_LOCATION. The 0.5F argument is the shadow
        // radius.
        super(context, new Modelsithsaber<>(context.bakeLayer(Modelsithsaber.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(SithSaberEntity entity) {
        // The texture path resolves inside the mod's lost_saga_item textures/entities folder.
        return ResourceLocation.parse("lost_saga_item:textures/entities/sithtexture.png");
    }
}
