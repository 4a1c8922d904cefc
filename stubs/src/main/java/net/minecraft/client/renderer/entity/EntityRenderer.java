// Stand-in for the host's EntityRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

public abstract class EntityRenderer<T extends Entity> {
	protected float shadowRadius;

	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract ResourceLocation getTextureLocation(T entity);

	/** The base draws only the name tag, when the entity shows one (RenderNameTagEvent may force or hide it). */
	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName());
		NeoForge.EVENT_BUS.post(event);
		if (event.canRender() == TriState.TRUE || event.canRender() == TriState.DEFAULT && shouldShowName(entity))
			renderNameTag(entity, event.getContent(), poseStack, bufferSource, packedLight, partialTick);
	}

	protected boolean shouldShowName(T entity) {
		return entity.hasCustomName();
	}

	/** Where the name would be drawn above the entity; there is nothing to draw it on. */
	protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
	}
}
