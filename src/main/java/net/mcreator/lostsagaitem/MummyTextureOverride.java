/*
 * Draws any living entity marked as mummified, either listed in MUMMIFIED_UUIDS or carrying the
 * "IsMummified" tag, with a pharaoh mummy texture on the client. It cancels the normal render and
 * calls the entity's own renderer again. That second call uses a buffer source that sends entity
 * render types to the mummy texture and drops all other geometry. The isRendering flag is shared
 * between the outer and nested calls, so the event raised by the nested render is not handled
 * again.
 */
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

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class MummyTextureOverride {

    /**
     * Entities whose UUIDs other code adds here are drawn as mummies, as are entities with the
     * "IsMummified" tag.
     */
    public static final Set<UUID> MUMMIFIED_UUIDS = new HashSet<>();
    private static boolean isRendering = false;

    private static final ResourceLocation MUMMY_TEX = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
            "textures/entities/pharaohmummy.png");

    // Discards all geometry sent to non-entity render types (e.g. armor glint, layers)
    private static final VertexConsumer NOOP_VERTEX = new VertexConsumer() {
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        @Override
        public VertexConsumer setUv2(int u, int v) { return this; }
        @Override
        public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {

        LivingEntity entity = event.getEntity();
        if (!MUMMIFIED_UUIDS.contains(entity.getUUID()) &&
            !entity.getTags().contains("IsMummified")) return;

        // Re-entrancy guard: the re-render below fires this event again
        if (isRendering) return;
        event.setCanceled(true);

        // A walk speed of zero, followed by an update with no movement, stops the limb swing so
        // the mummy stands still.
        entity.walkAnimation.setSpeed(0.0F);
        entity.walkAnimation.update(0.0F, 1.0F);

        // Any non-glint render type whose name contains "entity" is redirected to the mummy texture.
        // Everything else goes to NOOP_VERTEX and is dropped.
        MultiBufferSource forcedTex = (renderType) -> {
            // Render types are matched by their string form, so any type whose text contains
            // "entity" but not "glint" is redrawn with the mummy texture.
            String name = renderType.toString();
            if (name.contains("entity") && !name.contains("glint")) {
                return event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(MUMMY_TEX));
            }
            return NOOP_VERTEX;
        };

        EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(entity);

        // The flag is cleared in finally; if an exception left it set, later mummified entities
        // would pass the guard and be drawn with their normal textures.
        isRendering = true;
        try {
            // The push and pop keep any pose changes made by the renderer from leaking into the
            // event's shared pose stack.
            event.getPoseStack().pushPose();
            renderer.render(entity, entity.getYRot(), event.getPartialTick(),
                    event.getPoseStack(), forcedTex, event.getPackedLight());
            event.getPoseStack().popPose();
        } finally {
            isRendering = false;
        }
    }
}
