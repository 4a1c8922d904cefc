/*
 * Draws the mechanical summon with a turret model and texture at native size.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelmechturet;
import net.mcreator.lostsagaitem.entity.MechanicalSummonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MechanicalSummonRenderer extends MobRenderer<MechanicalSummonEntity, Modelmechturet<MechanicalSummonEntity>> {

    public MechanicalSummonRenderer(EntityRendererProvider.Context context) {
        // The geometry comes from Modelmechturet.LAYER_LOCATION. The 0.5F argument is the shadow
        // radius in blocks.
        super(context, new Modelmechturet<>(context.bakeLayer(Modelmechturet.LAYER_LOCATION)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(MechanicalSummonEntity entity) {
        // The path resolves inside the mod's lost_saga_item textures/entities folder.
        return ResourceLocation.parse("lost_saga_item:textures/entities/mechturet.png");
    }
}
