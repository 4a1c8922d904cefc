/*
 * Draws living entities marked as New Pharaoh mummified on the client with a single mummy texture
 * instead of their normal skin. Four markers can flag an entity: the effect, the shared UUID set,
 * an entity tag, or NewPharaohEffectHandler's own check. Entities already handled by
 * MummyTextureOverride are skipped. The normal render is cancelled and the same renderer runs
 * again through a wrapping buffer source that picks buffers by render type name, with a static
 * flag so the nested render is not intercepted.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.lostsagaitem.init.LostSagaItemModMobEffects;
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
public class NewPharaohTextureOverride {
    /**
     * Being in this set is enough to be drawn as the mummy; nothing in this class adds or removes
     * entries.
     */
    public static final Set<UUID> NEW_PHARAOH_MUMMIFIED_UUIDS = new HashSet<>();

    // Guards against re-entering the event while re-rendering the entity ourselves
    private static boolean isRendering = false;

    /**
     * Every body buffer is redirected to one entityCutoutNoCull type bound to this texture.
     */
    private static final ResourceLocation NEW_PHARAOH_MUMMY_TEX =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/entities/pharaohmummy.png");

    // Swallows all vertices so overlay layers are not drawn
    private static final VertexConsumer NOOP_VERTEX = new VertexConsumer() {
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    /**
     * Returns true as soon as any one marker matches; a null entity gives false.
     */
    private static boolean shouldRenderAsNewPharaohMummy(LivingEntity entity) {
        if (entity == null) return false;

        if (entity.hasEffect(LostSagaItemModMobEffects.NEW_PHARAOH)) return true;

        if (NEW_PHARAOH_MUMMIFIED_UUIDS.contains(entity.getUUID())) return true;

        if (entity.getTags().contains("NewPharaohMummified")) return true;

        return NewPharaohEffectHandler.isNewPharaohMummified(entity);
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();

        // Leaves entities that belong to the other mummy override alone, so the two overrides
        // never both cancel and redraw one entity.
        if (entity.getTags().contains("IsMummified")
                || MummyTextureOverride.MUMMIFIED_UUIDS.contains(entity.getUUID())) {
            return;
        }

        if (!shouldRenderAsNewPharaohMummy(entity)) return;

        // The nested renderer.render call posts this event again for the same entity, and it
        // returns here uncancelled so the normal draw proceeds into forcedTexture.
        if (isRendering) return;

        event.setCanceled(true);

        // Zero walk speed, updated with zero movement, stops the limb swing so the mummy is drawn
        // frozen.
        entity.walkAnimation.setSpeed(0f);
        entity.walkAnimation.update(0f, 1f);

        // Redirects entity render types to the mummy texture, hides glint/armor/eyes layers
        MultiBufferSource forcedTexture = renderType -> {
            // Tests are substring checks in a fixed order, so the first match wins: a name
            // containing both "armor" and "cutout" is dropped, because the armor test runs before
            // the texture swap.
            String name = renderType.toString().toLowerCase();

            if (name.contains("font") || name.contains("gui") || name.contains("line")) {
                return event.getMultiBufferSource().getBuffer(renderType);
            }

            if (name.contains("glint") || name.contains("armor") || name.contains("eyes")) {
                return NOOP_VERTEX;
            }

            if (name.contains("entity")
                    || name.contains("cutout")
                    || name.contains("translucent")
                    || name.contains("solid")) {
                // Translucent and solid parts collapse into the same cutout buffer, so the whole
                // model takes the mummy texture.
                return event.getMultiBufferSource()
                        .getBuffer(RenderType.entityCutoutNoCull(NEW_PHARAOH_MUMMY_TEX));
            }

            return event.getMultiBufferSource().getBuffer(renderType);
        };

        EntityRenderer<? super LivingEntity> renderer =
                Minecraft.getInstance()
                        .getEntityRenderDispatcher()
                        .getRenderer(entity);

        // Set before rendering and reset in finally, so an exception from render cannot leave the
        // flag set and block every later redraw.
        isRendering = true;

        try {
            event.getPoseStack().pushPose();

            // Reuses the event's partial tick, pose stack and packed light so the redraw matches
            // the cancelled render's position and lighting.
            renderer.render(
                    entity,
                    entity.getYRot(),
                    event.getPartialTick(),
                    event.getPoseStack(),
                    forcedTexture,
                    event.getPackedLight()
            );

            event.getPoseStack().popPose();

        } finally {
            isRendering = false;
        }
    }
}
