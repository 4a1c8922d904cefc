/*
 * Draws a thin black beam from each charmed entity to its master on the client. After a living
 * entity renders, its UUID is looked up in the leash map kept by NewKaitoLeashSyncPayload and the
 * master is resolved in the client level. Four quads with a star-shaped cross section are then
 * emitted between the two chest heights, using the guardian beam texture scrolled and spun over
 * time, inside the target's pose stack.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.UUID;

import net.mcreator.lostsagaitem.network.NewKaitoLeashSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "lost_saga_item", value = {Dist.CLIENT}, bus = EventBusSubscriber.Bus.GAME)
public class NewKaitoLeashClientRenderer {
    // The vanilla guardian beam texture; the no-cull render type draws both faces of each quad.
    private static final ResourceLocation GUARDIAN_BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/guardian_beam.png");

    private static final RenderType KAITO_BEAM_RENDER_TYPE = RenderType.entityCutoutNoCull(GUARDIAN_BEAM_LOCATION);

    // Vertex colour 0,0,0 with alpha 255 renders the beam fully black and opaque.
    private static final int KAITO_R = 0;

    private static final int KAITO_G = 0;

    private static final int KAITO_B = 0;

    private static final int KAITO_A = 255;

    // Half-width of the beam in blocks.
    private static final float BEAM_RADIUS = 0.05F;

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity target = event.getEntity();
        // The map goes from charmed entity UUID to master UUID; no entry means no beam.
        UUID masterUuid = NewKaitoLeashSyncPayload.CLIENT_LEASH_MAP.get(target.getUUID());
        if (masterUuid == null)
            return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null)
            return;
        LivingEntity master = findLivingMaster(level, masterUuid);
        if (master == null)
            return;
        if (master.getId() == target.getId())
            return;
        renderBlackGuardianBeam(event, target, master);
    }

    // Players are found directly by UUID. Any other master needs a linear scan of the rendered
    // entities, repeated for each charmed entity each frame.
    private static LivingEntity findLivingMaster(ClientLevel level, UUID masterUuid) {
        Player player = level.getPlayerByUUID(masterUuid);
        if (player != null)
            return player;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity.getUUID().equals(masterUuid) && entity instanceof LivingEntity) {
                return (LivingEntity)entity;
            }
        }
        return null;
    }

    // Draws a scrolling black beam from the target's chest towards its master, in the target's render pose
    private static void renderBlackGuardianBeam(RenderLivingEvent.Post<?, ?> event, LivingEntity target, LivingEntity master) {
        float partialTick = event.getPartialTick();
        // The chest is the interpolated feet position plus half the bounding-box height.
        Vec3 targetChest = target.getPosition(partialTick).add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        Vec3 masterChest = master.getPosition(partialTick).add(0.0D, master.getBbHeight() * 0.5D, 0.0D);
        Vec3 delta = masterChest.subtract(targetChest);
        double length = delta.length();
        if (length <= 0.001D)
            return;
        float beamLength = (float)length;
        Vec3 direction = delta.normalize();
        // pitch is the angle from +Y to the direction, and yaw the angle in the XZ plane from +X.
        // Example: a master due east gives pitch 90° and yaw 0, so local +Y tilts to +Z under the
        // X rotation, then turns to +X under the 90° Y rotation.
        float pitch = (float)Math.acos(direction.y);
        float yaw = (float)Math.atan2(direction.z, direction.x);
        long gameTime = target.level().getGameTime();
        float animTime = gameTime + partialTick;
        // The texture scrolls 0.15 V units per tick, and V spans half the length, so an 8-block
        // beam covers 4 units.
        float vScroll = -animTime * 0.15F;
        float vStart = vScroll;
        float vEnd = beamLength * 0.5F + vScroll;
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.translate(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        poseStack.mulPose(Axis.YP.rotationDegrees((Mth.HALF_PI - yaw) * Mth.RAD_TO_DEG));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch * Mth.RAD_TO_DEG));
        // Spins about the beam axis 15° per tick, a full turn every 24 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(animTime * 15.0F));
        VertexConsumer buffer = event.getMultiBufferSource().getBuffer(KAITO_BEAM_RENDER_TYPE);
        Matrix4f matrix = poseStack.last().pose();
        addBeamCross(buffer, matrix, beamLength, vStart, vEnd);
        poseStack.popPose();
    }

    private static void addBeamCross(VertexConsumer buffer, Matrix4f matrix, float length, float vStart, float vEnd) {
        addBeamQuad(buffer, matrix, -BEAM_RADIUS, 0.0F, BEAM_RADIUS, 0.0F, length, vStart, vEnd);
        addBeamQuad(buffer, matrix, 0.0F, -BEAM_RADIUS, 0.0F, BEAM_RADIUS, length, vStart, vEnd);
        // 0.05 / √2, which puts the ends of the diagonal quads at the same 0.05 radius as the
        // axis-aligned pair.
        float diagonal = 0.03535534F;
        addBeamQuad(buffer, matrix, -diagonal, -diagonal, diagonal, diagonal, length, vStart, vEnd);
        addBeamQuad(buffer, matrix, -diagonal, diagonal, diagonal, -diagonal, length, vStart, vEnd);
    }

    // Each quad runs from local y 0 to length along the beam axis, with U going from 0 to 1 across
    // its width.
    private static void addBeamQuad(VertexConsumer buffer, Matrix4f matrix, float x1, float z1, float x2, float z2, float length, float vStart, float vEnd) {
        vertex(buffer, matrix, x1, 0.0F, z1, 0.0F, vStart);
        vertex(buffer, matrix, x1, length, z1, 0.0F, vEnd);
        vertex(buffer, matrix, x2, length, z2, 1.0F, vEnd);
        vertex(buffer, matrix, x2, 0.0F, z2, 1.0F, vStart);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float u, float v) {
        // Every vertex gets the same black colour and an upward normal.
        buffer.addVertex(matrix, x, y, z)
                .setColor(KAITO_R, KAITO_G, KAITO_B, KAITO_A)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setUv2(15, 15)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
}
