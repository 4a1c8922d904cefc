/*
 * Draws the summoned skeleton entity with the lich model and texture at native size.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modellichskeleton;
import net.mcreator.lostsagaitem.entity.LichSkeletonSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LichSkeletonSummonRenderer extends MobRenderer<LichSkeletonSummonEntity, Modellichskeleton<LichSkeletonSummonEntity>> {

    public LichSkeletonSummonRenderer(EntityRendererProvider.Context context) {
        // The model is the same one that LichUndeadSummonRenderer bakes, so any edit to
        // Modellichskeleton changes both entities.
        super(context, new Modellichskeleton<>(context.bakeLayer(Modellichskeleton.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(LichSkeletonSummonEntity entity) {
        // This texture is also used by LichUndeadSummonRenderer.
        return ResourceLocation.parse("lost_saga_item:textures/entities/lichtexture2.png");
    }
}
