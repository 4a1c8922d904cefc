/*
 * Draws the summoned undead entity with the same lich model and texture as the skeleton summon.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modellichskeleton;
import net.mcreator.lostsagaitem.entity.LichUndeadSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LichUndeadSummonRenderer extends MobRenderer<LichUndeadSummonEntity, Modellichskeleton<LichUndeadSummonEntity>> {

    public LichUndeadSummonRenderer(EntityRendererProvider.Context context) {
        // A separate model instance is baked for this renderer, even though the layer is shared
        // with LichSkeletonSummonRenderer.
        super(context, new Modellichskeleton<>(context.bakeLayer(Modellichskeleton.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(LichUndeadSummonEntity entity) {
        // This is the same file as the skeleton summon's texture, so the two entities look
        // identical.
        return ResourceLocation.parse("lost_saga_item:textures/entities/lichtexture2.png");
    }
}
