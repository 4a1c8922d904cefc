/*
 * Feeds MobRenderer the shared bullet model and a missile-specific texture; the base class handles
 * posing, animation and drawing.
 */
package net.mcreator.lostsagaitem.client.renderer;

import net.mcreator.lostsagaitem.client.model.Modelfresutbullet;
import net.mcreator.lostsagaitem.entity.BlazeGuidedMissileEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the missile with the bullet model that FresutBulletRenderer also uses.
 */
public class BlazeGuidedMissileRenderer extends MobRenderer<BlazeGuidedMissileEntity, Modelfresutbullet<BlazeGuidedMissileEntity>> {

	public BlazeGuidedMissileRenderer(EntityRendererProvider.Context context) {
		// 0.3 gives a smaller shadow than the 0.5 used by the golem and humanoid renderers.
		super(context, new Modelfresutbullet<>(context.bakeLayer(Modelfresutbullet.LAYER_LOCATION)), 0.3f);
	}

	@Override
	public ResourceLocation getTextureLocation(BlazeGuidedMissileEntity entity) {
		// One texture serves every missile.
		return ResourceLocation.parse("lost_saga_item:textures/entities/blazemissile.png");
	}
}
