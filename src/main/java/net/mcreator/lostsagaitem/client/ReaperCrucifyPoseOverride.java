/*
 * Replaces the normal rendering of marked humanoid entities with a manual draw of their model in a
 * fixed T-pose. An entity is marked if its UUID is in CRUCIFIED_UUIDS, or if it has the tag or
 * persistent-data boolean "ReaperRobeTPoseVisual". For a marked entity whose renderer is a
 * LivingEntityRenderer with a HumanoidModel, the pre-render event is cancelled and the model is
 * posed and drawn directly. Only the base model is drawn, so renderer layers such as armor or held
 * items are left out. The manualRendering flag makes the handler ignore any render event raised
 * during its own draw.
 */
package net.mcreator.lostsagaitem.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client-side visual override for the Reaper summon.
 *
 * Crucified humanoid entities are drawn manually in a T-Pose instead of
 * their normal rendering.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT)
public class ReaperCrucifyPoseOverride {

    /**
     * One of the three ways to mark an entity; clear removes an entry.
     */
    public static final Set<UUID> CRUCIFIED_UUIDS = new HashSet<>();
    /**
     * True only while renderHumanoidTPose runs.
     */
    private static boolean manualRendering = false;

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        if (manualRendering) return;

        boolean crucified = CRUCIFIED_UUIDS.contains(entity.getUUID())
                || entity.getTags().contains("ReaperRobeTPoseVisual")
                || entity.getPersistentData().getBoolean("ReaperRobeTPoseVisual");
        // Unmarked entities, and marked ones without a humanoid model, fall through to normal
        // rendering.
        if (!crucified) return;

        EntityRenderer<?> rawRenderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        if (!(rawRenderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) return;

        EntityModel<?> rawModel = livingRenderer.getModel();
        if (!(rawModel instanceof HumanoidModel<?> humanoidModel)) return;

        // Cancel the normal rendering for this frame, then redraw the model body in a T-Pose.
        event.setCanceled(true);
        manualRendering = true;
        // The finally block resets the flag even if drawing throws, so later frames are not all
        // skipped.
        try {
            renderHumanoidTPose(event, entity, livingRenderer, humanoidModel);
        } finally {
            manualRendering = false;
        }
    }

    private static void renderHumanoidTPose(RenderLivingEvent.Pre<?, ?> event, LivingEntity entity, LivingEntityRenderer renderer, HumanoidModel model) {
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();

        // Face the same direction as the entity and flip into model space.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - entity.getYRot()));
        // Flipping X and Y converts model-space coordinates, which point down, into world
        // orientation.
        poseStack.scale(-1.0F, -1.0F, 1.0F);

        // Move the model origin down so the feet stay on the ground.
        poseStack.translate(0.0F, -1.5010F, 0.0F);

        // These fields are normally set by the living renderer; riding false avoids the seated leg
        // pose and attackTime 0 removes the arm swing.
        model.young = entity.isBaby();
        model.riding = false;
        model.attackTime = 0.0F;
        // setupAnim runs with zero limb swing and head angles; forceTPose must come after it, or
        // the animation would overwrite the T-pose.
        model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + event.getPartialTick(), 0.0F, 0.0F);
        forceTPose(model);

        ResourceLocation texture = renderer.getTextureLocation(entity);
        VertexConsumer buffer = event.getMultiBufferSource().getBuffer(RenderType.entityCutoutNoCull(texture));
        // Uses the event's packed light, no hurt overlay, and -1 as the color, which is all bits
        // set and so draws without tint.
        model.renderToBuffer(poseStack, buffer, event.getPackedLight(), OverlayTexture.NO_OVERLAY, -1);

        poseStack.popPose();
    }

    /**
     * Zeroes head, body and leg rotations and rolls the arms about Z by ±1.5708 radians, about 90
     * degrees, so they stick straight out sideways.
     */
    private static void forceTPose(HumanoidModel<?> humanoid) {
        humanoid.head.xRot = 0.0F;
        humanoid.head.yRot = 0.0F;
        humanoid.head.zRot = 0.0F;

        humanoid.body.xRot = 0.0F;
        humanoid.body.yRot = 0.0F;
        humanoid.body.zRot = 0.0F;

        humanoid.rightArm.xRot = 0.0F;
        humanoid.rightArm.yRot = 0.0F;
        humanoid.rightArm.zRot = 1.5708F;

        humanoid.leftArm.xRot = 0.0F;
        humanoid.leftArm.yRot = 0.0F;
        humanoid.leftArm.zRot = -1.5708F;

        humanoid.rightLeg.xRot = 0.0F;
        humanoid.rightLeg.yRot = 0.0F;
        humanoid.rightLeg.zRot = 0.0F;

        humanoid.leftLeg.xRot = 0.0F;
        humanoid.leftLeg.yRot = 0.0F;
        humanoid.leftLeg.zRot = 0.0F;
    }

    /**
     * Only removes the UUID entry; an entity still carrying the tag or persistent flag keeps being
     * drawn in the T-pose.
     */
    public static void clear(UUID entityId) {
        CRUCIFIED_UUIDS.remove(entityId);
    }
}
