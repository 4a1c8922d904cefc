package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * Registered on the client only, because everything here touches rendering.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class MonkTextureOverride {

	/**
	 * UUIDs of entities drawn in gold mode. Each render event for a living entity looks up its
	 * UUID here.
	 */
	public static final Set<UUID> GOLDEN_UUIDS = new HashSet<>();

	private static boolean isRendering = false;

	private static final ResourceLocation GOLD_TEX =
			ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/entities/goldmonk.png");

	/**
	 * Accepts every vertex call and draws nothing. Render layers that should not appear in gold
	 * mode are sent here.
	 */
	private static final VertexConsumer NOOP_VERTEX = new VertexConsumer() {
		public VertexConsumer addVertex(float fx, float fy, float fz) { return this; }
		@Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
		@Override public VertexConsumer setUv(float u, float v) { return this; }
		public VertexConsumer setUv1(int u, int v) { return this; }
		@Override public VertexConsumer setUv2(int u, int v) { return this; }
		@Override public VertexConsumer setNormal(float nx, float ny, float nz) { return this; }
	};

	@SubscribeEvent
	public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
		LivingEntity entity = event.getEntity();
		if (!GOLDEN_UUIDS.contains(entity.getUUID())) return;
		// The nested renderer.render below fires this event again for the same entity. The flag
		// lets that inner pass through, so it does not recurse forever.
		if (isRendering) return;

		// Gold mode:
		// - No animation
		// - Gold model texture
		event.setCanceled(true);
		// Current and previous walk speed are zeroed on the entity itself before drawing, so the
		// limbs render in their rest pose.
		entity.walkAnimation.setSpeed(0.0f);
		entity.walkAnimation.update(0.0f, 1.0f);

		// Any non-glint render type whose name contains "entity" is swapped for the gold texture as
		// cutout, no-cull. Every other buffer is swallowed, so those layers vanish.
		MultiBufferSource forcedTex = renderType -> {
			String str = renderType.toString();
			if (str.contains("entity") && !str.contains("glint")) {
				return event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(GOLD_TEX));
			}
			return NOOP_VERTEX;
		};

		EntityRenderer<LivingEntity> renderer =
				(EntityRenderer<LivingEntity>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);

		// The flag is cleared in finally so that an exception thrown mid-render does not block
		// gold rendering from then on.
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
