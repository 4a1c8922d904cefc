/*
 * Draws the standalone wing entity with the wing model and texture. It casts no shadow and never
 * shows a name tag.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelmepwing_Converted;
import net.mcreator.lostsagaitem.entity.MephistoWingEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MephistoWingRenderer extends MobRenderer<MephistoWingEntity, Modelmepwing_Converted<MephistoWingEntity>> {

    public MephistoWingRenderer(EntityRendererProvider.Context context) {
        // A shadow radius of 0 means the entity casts no shadow.
        super(context, new Modelmepwing_Converted<>(context.bakeLayer(Modelmepwing_Converted.LAYER_LOCATION)), 0f);
        // Sets the same value that the super call already passed.
        this.shadowRadius = 0f;
    }

    @Override
    public ResourceLocation getTextureLocation(MephistoWingEntity entity) {
        return ResourceLocation.parse("lost_saga_item:textures/entities/mepwing.png");
    }

    @Override
    protected boolean shouldShowName(MephistoWingEntity entity) {
        // Returning false hides the name tag even if the entity has a custom name.
        return false;
    }
}
