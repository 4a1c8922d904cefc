/*
 * Draws a pulsing blue beam every frame from each player in the client level who has the
 * "new_stranger_laser" effect. The stage handler looks the effect up, then for each such player
 * calls renderBlueStrangerLaser. That method interpolates the player's position and head rotation
 * by the partial tick, moves the pose stack to the beam start and turns it along the view.
 * addLaserBox then writes two nested open square tubes, a wide faint shell and a narrow bright
 * core, through addLaserFace and vertex into one shared render type's buffer. The handler flushes
 * that buffer once after the loop if anything was drawn.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Listens on the game event bus on the client only.
 */
@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class BlueStrangerLaserRenderer {
    private static final ResourceLocation BEACON_BEAM_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    // One shared emissive translucent render type for every beam layer.
    private static final RenderType BLUE_STRANGER_LASER_RENDER_TYPE =
            RenderType.entityTranslucentEmissive(BEACON_BEAM_TEXTURE, false);

    private static final float LASER_LENGTH = 28.0F; // length ahead; smaller value shortens its range
    private static final float CORE_RADIUS = 0.08F; // beam center thickness
    private static final float SHELL_RADIUS = 0.2F; // outer beam glow thickness
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    /**
     * These are passed to setUv2 as block and sky light, so the beam draws at full brightness
     * whatever the surrounding light.
     */
    private static final int FULL_BRIGHT_BLOCK = 240;
    private static final int FULL_BRIGHT_SKY = 240;

    /**
     * The lookup runs every frame. It is empty when no effect has this ID, and the render handler
     * then draws nothing.
     */
    private static Optional<Holder.Reference<MobEffect>> getNewStrangerLaserHolder() {
        return BuiltInRegistries.MOB_EFFECT.getHolder(
                ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_stranger_laser")
        );
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Filtering to the after-entities stage draws the beams exactly once per frame, after
        // world entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        Optional<Holder.Reference<MobEffect>> newStrangerLaserHolder = getNewStrangerLaserHolder();
        if (newStrangerLaserHolder.isEmpty()) {
            return;
        }

        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);

        boolean didRender = false;

        // Draw a beam for every player that has the laser effect.
        for (Player player : minecraft.level.players()) {
            if (!player.hasEffect(newStrangerLaserHolder.get())) {
                continue;
            }

            renderBlueStrangerLaser(poseStack, bufferSource, cameraPos, player, partialTick);
            didRender = true;
        }

        // Flushes only the laser render type. When no player had the effect, there is nothing to
        // flush.
        if (didRender) {
            bufferSource.endBatch(BLUE_STRANGER_LASER_RENDER_TYPE);
        }
    }

    private static void renderBlueStrangerLaser(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 cameraPos, Player player, float partialTick) {
        // Uses head yaw rather than body yaw, so the beam follows where the player is looking.
        float yaw = Mth.lerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());

        double px = Mth.lerp(partialTick, player.xo, player.getX());
        double baseY = Mth.lerp(partialTick, player.yo, player.getY());
        double pz = Mth.lerp(partialTick, player.zo, player.getZ());

        Minecraft minecraft = Minecraft.getInstance();
        boolean localFirstPerson = player == minecraft.player
                && minecraft.options.getCameraType() == CameraType.FIRST_PERSON;

        // Third person starts at the body/chest. First person starts below the
        // camera, outside the first-person hand's rendered space.
        double py = localFirstPerson
                ? baseY + player.getEyeHeight() - 0.48D
                : baseY + Math.min(player.getEyeHeight() - 0.28D, player.getBbHeight() * 0.76D);

        // The pulse runs from 0 to 1 over about 31.4 ticks (2π / 0.2). Green then swings from 50
        // to 200 and blue from 200 to 255, so the colour goes from (0, 50, 200) at pulse 0 to (0,
        // 200, 255) at pulse 1.
        float gameTime = player.level().getGameTime() + partialTick;
        float pulse = (float) (Math.sin(gameTime * 0.2D) * 0.5D + 0.5D);

        int red = 0;
        int green = Mth.clamp(Math.round(50.0F + 150.0F * pulse), 0, 255);
        int blue = Mth.clamp(Math.round(200.0F + 55.0F * pulse), 0, 255);

        int coreAlpha = 210;
        int shellAlpha = 100;

        // The v range spans 14 texture units along the 28-block beam. Subtracting game time slides
        // it 0.2 units per tick, which makes the texture scroll.
        float vStart = -gameTime * 0.2F;
        float vEnd = vStart + (LASER_LENGTH / 2.0F);

        poseStack.pushPose();

        if (localFirstPerson) {
            // The pose stack is camera-relative; shift the origin down below the view.
            poseStack.translate(0.0D, -0.38D, 0.0D);
        } else {
            // Translate to the player's chest position relative to the camera.
            poseStack.translate(px - cameraPos.x, py - cameraPos.y, pz - cameraPos.z);
        }

        // Orient the beam along the interpolated head rotation.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        // After yaw about Y and then pitch about X, local +Z points along the look direction, and
        // addLaserFace builds the beam along that axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));

        // Push the beam start forward, further out in first person.
        poseStack.translate(0.0D, 0.0D, localFirstPerson ? 1.15D : 0.5D);

        // First person uses thinner radii.
        float shellRadius = localFirstPerson ? 0.13F : SHELL_RADIUS;
        float coreRadius = localFirstPerson ? 0.05F : CORE_RADIUS;

        // Both boxes share this buffer and the matrix captured after all transforms, so shell and
        // core line up exactly.
        VertexConsumer buffer = bufferSource.getBuffer(BLUE_STRANGER_LASER_RENDER_TYPE);
        Matrix4f matrix = poseStack.last().pose();

        // Outer shell.
        addLaserBox(buffer, matrix, LASER_LENGTH, shellRadius, red, green, blue, shellAlpha, vStart, vEnd);

        // Bright core.
        addLaserBox(buffer, matrix, LASER_LENGTH, coreRadius, red, green, blue, coreAlpha, vStart, vEnd);

        // Popping the pose undoes this player's transforms before the next player's beam and any
        // later rendering.
        poseStack.popPose();
    }

    /**
     * Emits the four side faces of a square prism of half-width radius, running from z = 0 to
     * length. There are no end caps, so the tube is open at both ends.
     */
    private static void addLaserBox(
            VertexConsumer buffer,
            Matrix4f matrix,
            float length,
            float radius,
            int red,
            int green,
            int blue,
            int alpha,
            float vStart,
            float vEnd
    ) {
        float r = radius;

        // Top
        addLaserFace(buffer, matrix,
                -r,  r,
                 r,  r,
                length,
                red, green, blue, alpha,
                vStart, vEnd,
                0.0F, 1.0F, 0.0F);

        // Bottom
        addLaserFace(buffer, matrix,
                 r, -r,
                -r, -r,
                length,
                red, green, blue, alpha,
                vStart, vEnd,
                0.0F, -1.0F, 0.0F);

        // Left
        addLaserFace(buffer, matrix,
                -r, -r,
                -r,  r,
                length,
                red, green, blue, alpha,
                vStart, vEnd,
                -1.0F, 0.0F, 0.0F);

        // Right
        addLaserFace(buffer, matrix,
                 r,  r,
                 r, -r,
                length,
                red, green, blue, alpha,
                vStart, vEnd,
                1.0F, 0.0F, 0.0F);
    }

    /**
     * Builds one quad by sweeping the edge (x1, y1) to (x2, y2) along Z. u runs from 0 to 1 across
     * the face, and v from vStart at the near end to vEnd at the far end. The vertex order and the
     * given normal set which way the face points.
     */
    private static void addLaserFace(
            VertexConsumer buffer,
            Matrix4f matrix,
            float x1,
            float y1,
            float x2,
            float y2,
            float length,
            int red,
            int green,
            int blue,
            int alpha,
            float vStart,
            float vEnd,
            float normalX,
            float normalY,
            float normalZ
    ) {
        vertex(buffer, matrix, x1, y1, 0.0F, 0.0F, vStart, red, green, blue, alpha, normalX, normalY, normalZ);
        vertex(buffer, matrix, x1, y1, length, 0.0F, vEnd, red, green, blue, alpha, normalX, normalY, normalZ);
        vertex(buffer, matrix, x2, y2, length, 1.0F, vEnd, red, green, blue, alpha, normalX, normalY, normalZ);
        vertex(buffer, matrix, x2, y2, 0.0F, 1.0F, vStart, red, green, blue, alpha, normalX, normalY, normalZ);
    }

    /**
     * Writes one vertex with the matrix-transformed position, colour, texture coordinates, no
     * overlay, full block and sky light, and the face normal.
     */
    private static void vertex(
            VertexConsumer buffer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float u,
            float v,
            int red,
            int green,
            int blue,
            int alpha,
            float normalX,
            float normalY,
            float normalZ
    ) {
        buffer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setUv2(FULL_BRIGHT_BLOCK, FULL_BRIGHT_SKY)
                .setNormal(normalX, normalY, normalZ);
    }

}
