/*
 * Client render hook that draws any living entity whose UUID is in ICEFIED_UUIDS with a single ice
 * texture in place of its normal textures. It cancels the usual render, stops the walk animation,
 * and re-renders the entity through its own renderer using a buffer source that swaps in the ice
 * texture.
 */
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

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class IcemanTextureOverride {

    /**
     * Shared mutable set; code outside this class adds and removes UUIDs here to decide which
     * entities look frozen.
     */
    public static final Set<UUID> ICEFIED_UUIDS = new HashSet<>();
    private static boolean isRendering = false;
    private static final ResourceLocation ICE_TEX =
            ResourceLocation.fromNamespaceAndPath("lost_saga_item", "textures/entities/iceman.png");

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();

        UUID id = entity.getUUID();
        boolean shouldRenderIce =
                ICEFIED_UUIDS.contains(id);

        if (!shouldRenderIce) return;
        // Guard against re-entering this handler from the nested render call below
        if (isRendering) return;

        // Cancelling stops the normal render, so only the ice-textured copy below is drawn.
        event.setCanceled(true);

        // Zeroing the walk speed keeps the limbs still, as if frozen in place.
        entity.walkAnimation.setSpeed(0.0F);
        entity.walkAnimation.update(0.0F, 1.0F);

        // Every render type the renderer asks for maps to one cutout, no-cull buffer for the ice
        // texture, so all layers take that texture.
        MultiBufferSource forcedIceTexture = renderType ->
                event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(ICE_TEX));

        @SuppressWarnings("unchecked")
        EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>)
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);

        isRendering = true;
        try {
            event.getPoseStack().pushPose();

            renderer.render(
                    entity,
                    entity.getYRot(),
                    event.getPartialTick(),
                    event.getPoseStack(),
                    forcedIceTexture,
                    event.getPackedLight()
            );

            event.getPoseStack().popPose();
        } finally {
            // Reset in finally so that an exception in the nested render cannot leave the flag set
            // and block later renders.
            isRendering = false;
        }
    }
}
