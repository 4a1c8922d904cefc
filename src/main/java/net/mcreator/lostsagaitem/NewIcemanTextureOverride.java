/*
 * On the client, redraws each entity whose UUID is in the frozen set as a still figure with the
 * ice texture. setFrozen fills the set. onRenderLiving cancels the normal render, halts the walk
 * animation and calls the entity's renderer again, with a buffer source that gives out the ice
 * render type once and discards everything after.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
public class NewIcemanTextureOverride {

  public static final Set<UUID> NEW_ICEMAN_UUIDS = ConcurrentHashMap.newKeySet();

  /**
   * Both names point to the same set as NEW_ICEMAN_UUIDS, so a change made through any of the
   * three shows in all.
   */
  public static final Set<UUID> ICEFIED_UUIDS = NEW_ICEMAN_UUIDS;

  public static final Set<UUID> NEW_ICEFIED_UUIDS = NEW_ICEMAN_UUIDS;

  /**
   * True while the nested render runs; that call fires RenderLivingEvent.Pre again, and this check
   * lets it draw instead of recursing.
   */
  private static boolean isRendering = false;

  private static final ResourceLocation ICE_TEX = ResourceLocation.fromNamespaceAndPath("lost_saga_item",
      "textures/entities/iceman.png");

  private static final RenderType ICE_RENDER_TYPE = RenderType.entityCutoutNoCull(ICE_TEX);

  public static void setFrozen(UUID uuid, boolean frozen) {
    if (uuid == null) {
      return;
    }
    if (frozen) {
      NEW_ICEMAN_UUIDS.add(uuid);
    } else {
      NEW_ICEMAN_UUIDS.remove(uuid);
    }
  }

  @SubscribeEvent
  public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
    LivingEntity entity = event.getEntity();
    if (entity == null)
      return;
    if (!NEW_ICEMAN_UUIDS.contains(entity.getUUID()))
      return;
    if (isRendering)
      return;
    event.setCanceled(true);
    // Frame statica e congelata: il modello non riceve animazione di camminata
    // anche se l'entity continua a muoversi.
    entity.walkAnimation.setSpeed(0f);
    entity.walkAnimation.update(0f, 1f);
    MultiBufferSource original = event.getMultiBufferSource();
    // Solo la prima richiesta di buffer viene disegnata con la texture ice;
    // tutte le richieste successive finiscono in un consumer vuoto.
    boolean[] bodyRendered = {false};
    // The requested render type is ignored: the first request gets the ice type, and each later
    // request, for example from extra render layers, gets a consumer that drops its vertices.
    MultiBufferSource iceOnlyBodyBuffer = renderType -> {
      if (!bodyRendered[0]) {
        bodyRendered[0] = true;
        return original.getBuffer(ICE_RENDER_TYPE);
      }
      return new NoOpVertexConsumer();
    };
    EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) Minecraft.getInstance().getEntityRenderDispatcher()
        .getRenderer(entity);
    isRendering = true;
    try {
      // Pushing and popping keeps the renderer's transforms from leaking, and the finally block
      // resets the flag even if rendering throws.
      event.getPoseStack().pushPose();
      renderer.render(entity, entity.getYRot(), event.getPartialTick(), event.getPoseStack(), iceOnlyBodyBuffer, event.getPackedLight());
      event.getPoseStack().popPose();
    } finally {
      isRendering = false;
    }
  }

  /**
   * Discards every vertex attribute and returns itself, so chained calls still work.
   */
  private static class NoOpVertexConsumer implements VertexConsumer {

    public VertexConsumer addVertex(float x, float y, float z) {
      return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
      return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
      return this;
    }

    public VertexConsumer setUv1(int u, int v) {
      return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
      return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
      return this;
    }
  }
}
