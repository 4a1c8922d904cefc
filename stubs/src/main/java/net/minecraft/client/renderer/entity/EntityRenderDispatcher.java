// Stand-in for the host's EntityRenderDispatcher: written from this mod's calls, not the real host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Finds the renderer for an entity (its type's, or the player renderer for client players) and draws with it. */
public class EntityRenderDispatcher {
	private final Minecraft minecraft;
	private final EntityModelSet entityModels = new EntityModelSet();
	private final ModelManager modelManager = new ModelManager();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
	private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
	private PlayerRenderer playerRenderer;

	public EntityRenderDispatcher(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** Builds the renderers from what was registered, as the client does when its resources load. */
	public void createRenderers() {
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getItemRenderer(),
				new ItemInHandRenderer(minecraft.getItemRenderer()), modelManager, entityModels);
		renderers = EntityRenderers.createEntityRenderers(context);
		playerRenderer = new PlayerRenderer(context, false);
		blockEntityRenderDispatcher.createRenderers();
	}

	public EntityModelSet getEntityModels() {
		return entityModels;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return blockEntityRenderDispatcher;
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<T> getRenderer(T entity) {
		// Every client player gets the one non-slim player renderer, while the real dispatcher
		// picks the renderer that matches the player's skin model.
		if (entity instanceof AbstractClientPlayer)
			return (EntityRenderer<T>) (EntityRenderer<?>) playerRenderer;
		return (EntityRenderer<T>) renderers.get(entity.getType());
	}

	/**
	 * Here the dispatcher only translates and lets the renderer draw; the real one also applies
	 * the renderer's offset and draws the shadow, fire on burning entities and debug hitboxes.
	 */
	public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		EntityRenderer<E> renderer = getRenderer(entity);
		if (renderer == null)
			return;
		poseStack.pushPose();
		poseStack.translate(x, y, z);
		renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
		poseStack.popPose();
	}
}
