package net.mcreator.lostsagaitem;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client-only. Entities whose UUID is in EXILED_UUIDS (filled from ExileTexturePayload) are drawn
 * by their normal renderer, but every layer uses the exile texture.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class ExileTextureOverride {

	public static final Set<UUID> EXILED_UUIDS = new HashSet<>();
	private static boolean isRendering = false;
	private static final ResourceLocation EXILE_TEX = ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/entities/exilesummon.png");

	@SubscribeEvent
	public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
		LivingEntity entity = event.getEntity();
		if (!EXILED_UUIDS.contains(entity.getUUID()) || isRendering)
			return;
		// The normal render is cancelled and the entity is drawn again with the exile texture.
		event.setCanceled(true);
		MultiBufferSource forcedTex = renderType -> event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(EXILE_TEX));
		@SuppressWarnings("unchecked")
		EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
		isRendering = true;
		try {
			event.getPoseStack().pushPose();
			renderer.render(entity, entity.getYRot(), event.getPartialTick(), event.getPoseStack(), forcedTex, event.getPackedLight());
			event.getPoseStack().popPose();
		} finally {
			isRendering = false;
		}
	}
}
