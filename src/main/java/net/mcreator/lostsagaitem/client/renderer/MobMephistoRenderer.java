/*
 * Draws the Mephisto mob with the player-shaped humanoid model and a skin texture. Two layers are
 * stacked on top: vanilla armour rendering from the player armour models, and the
 * MephistoWingLayer wings, which follow the model's body part.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.entity.MobMephistoEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class MobMephistoRenderer extends HumanoidMobRenderer<MobMephistoEntity, HumanoidModel<MobMephistoEntity>> {

    public MobMephistoRenderer(EntityRendererProvider.Context context) {
        // The geometry comes from the player layer, so the mob takes player proportions and a
        // player-layout skin. The 0.5f argument is the shadow radius.
        super(context, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // Inner and outer player armour models give worn armour the same fit as on a player. The
        // model manager supplies the armour textures.
        this.addLayer(new HumanoidArmorLayer(this,
                new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
        // Added after the armour layer, so the wings draw after the armour in layer order.
        this.addLayer(new MephistoWingLayer(this, context));
    }

    @Override
    public ResourceLocation getTextureLocation(MobMephistoEntity entity) {
        // The skin must follow the player texture layout to map onto the PLAYER model.
        return ResourceLocation.parse("lost_saga_item:textures/entities/2019_01_29_skinmaker042---lost-saga-unique---12762866.png");
    }
}
