/*
 * Gives the Arcanist portal a renderer that outputs no geometry, so on the client the entity never
 * appears, whatever its own flags say.
 */
package net.mcreator.lostsagaitem.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.lostsagaitem.entity.ArcanistPortalEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * The portal is a hidden marker (the Arcanist handlers keep it invisible), so nothing is drawn.
 */
public class ArcanistPortalRenderer extends EntityRenderer<ArcanistPortalEntity> {

	public ArcanistPortalRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/**
	 * Because the body is empty, EntityRenderer.render is never reached, so no name tag is drawn
	 * either.
	 */
	@Override
	public void render(ArcanistPortalEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
	}

	@Override
	public ResourceLocation getTextureLocation(ArcanistPortalEntity entity) {
		// Required by the abstract base; nothing in this class binds it.
		return ResourceLocation.parse("lost_saga_item:textures/entities/arcanistportal.png");
	}
}
