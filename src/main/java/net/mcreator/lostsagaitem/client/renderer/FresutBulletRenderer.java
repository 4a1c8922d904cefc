/*
 * Draws the bullet entity as a mob with its own baked model and texture, at the model's native
 * size.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelfresutbullet;
import net.mcreator.lostsagaitem.entity.FresutBulletEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FresutBulletRenderer extends MobRenderer<FresutBulletEntity, Modelfresutbullet<FresutBulletEntity>> {

    public FresutBulletRenderer(EntityRendererProvider.Context context) {
        // The 0.3F shadow radius is smaller than the 0.5F used by most renderers here, which fits
        // a small projectile body.
        super(context, new Modelfresutbullet<>(context.bakeLayer(Modelfresutbullet.LAYER_LOCATION)), 0.3F);
    }

    @Override
    public ResourceLocation getTextureLocation(FresutBulletEntity entity) {
        // The path resolves under the lost_saga_item namespace's textures folder.
        return ResourceLocation.parse("lost_saga_item:textures/entities/fresutbullet.png");
    }
}
