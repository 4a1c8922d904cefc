package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.UndeadWeaponSkillHandler;
import net.mcreator.lostsagaitem.entity.UndeadEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Player-shaped undead with an armour layer. The humanoid renderer also draws the weapon
 * UndeadWeaponSkillHandler puts in its hand.
 */
public class UndeadRenderer extends HumanoidMobRenderer<UndeadEntity, HumanoidModel<UndeadEntity>> {

	public UndeadRenderer(EntityRendererProvider.Context context) {
		super(context, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
		this.addLayer(new HumanoidArmorLayer(this, new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
	}

	@Override
	public ResourceLocation getTextureLocation(UndeadEntity entity) {
		// The texture follows the undead's weapon (held item first, then the stored weapon type).
		return UndeadWeaponSkillHandler.getTextureFor(entity);
	}
}
