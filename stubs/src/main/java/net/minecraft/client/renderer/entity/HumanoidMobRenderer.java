// Stand-in for the host's HumanoidMobRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.Mob;

/** A mob drawn on a humanoid body, holding its hand items. */
public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
	public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context, model, shadowRadius);
		addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
	}
}
