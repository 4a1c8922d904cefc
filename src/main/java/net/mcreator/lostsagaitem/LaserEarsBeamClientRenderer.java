/*
 * Draws a scrolling two-layer beam between each owner and target pair listed in
 * LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP, once per frame after entities are drawn.
 * onRenderLevelStage walks the map and resolves both UUIDs to living entities. It drops entries
 * whose entities are missing, dead or the same entity, and hands the rest to
 * renderSingleLaserEarsBeam. That method interpolates two body points and builds two axes
 * perpendicular to the beam. It then emits a wide glow cross and a narrow core cross, each made of
 * two quads, into one shared translucent emissive buffer that is flushed once after the loop.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.UUID;

import net.mcreator.lostsagaitem.network.LaserEarsLeashSyncPayload;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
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
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class LaserEarsBeamClientRenderer {
	private static final ResourceLocation GUARDIAN_BEAM_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/guardian_beam.png");
	/**
	 * Every beam quad goes into this one render type, so a single endBatch call after the loop
	 * flushes all beams together.
	 */
	private static final RenderType LASER_EARS_BEAM_RENDER_TYPE = RenderType.entityTranslucentEmissive(GUARDIAN_BEAM_TEXTURE, false);
	private static final int FULL_BRIGHT = 240 | (240 << 16);
	private static final int FULL_BRIGHT_BLOCK = 240;
	private static final int FULL_BRIGHT_SKY = 240;
	/**
	 * Half-widths in blocks; the glow layer is wider than the core so the core sits inside it.
	 */
	private static final float CORE_RADIUS = 0.024F;
	private static final float GLOW_RADIUS = 0.045F;
	/**
	 * Fractions of bounding-box height added to the feet position; for an entity 1.8 tall the beam
	 * starts about 1.04 above the owner's feet and ends 0.99 above the target's.
	 */
	private static final float OWNER_BODY_Y = 0.58F;
	private static final float TARGET_BODY_Y = 0.55F;

	private LaserEarsBeamClientRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The event fires for several stages, and drawing only at AFTER_ENTITIES emits the beams
		// once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (level == null || mc.player == null) {
			return;
		}
		if (LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP.isEmpty()) {
			return;
		}

		PoseStack poseStack = event.getPoseStack();
		Camera camera = event.getCamera();
		Vec3 cameraPos = camera.getPosition();
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
		boolean rendered = false;

		// Each key is resolved as the target and each value as the owner.
		for (Map.Entry<UUID, UUID> entry : LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP.entrySet()) {
			LivingEntity target = findLiving(level, entry.getKey());
			LivingEntity owner = findLiving(level, entry.getValue());
			if (target != null && owner != null && target.isAlive() && owner.isAlive() && target.getId() != owner.getId()) {
				renderSingleLaserEarsBeam(poseStack, bufferSource, cameraPos, owner, target, partialTick);
				rendered = true;
			} else {
				// Entries whose entities cannot be found, are dead, or resolve to the same entity
				// are dropped from the client map instead of drawn.
				LaserEarsLeashSyncPayload.CLIENT_LEASH_MAP.remove(entry.getKey());
			}
		}

		// Only the beam render type is flushed, and only when at least one beam wrote vertices
		// into it.
		if (rendered) {
			bufferSource.endBatch(LASER_EARS_BEAM_RENDER_TYPE);
		}
	}

	private static LivingEntity findLiving(ClientLevel level, UUID uuid) {
		// Players are found by direct lookup; any other living entity needs a linear scan of
		// everything the client is rendering.
		Player player = level.getPlayerByUUID(uuid);
		if (player != null) {
			return player;
		}
		for (Entity entity : level.entitiesForRendering()) {
			if (entity instanceof LivingEntity living && entity.getUUID().equals(uuid)) {
				return living;
			}
		}
		return null;
	}

	private static void renderSingleLaserEarsBeam(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 cameraPos, LivingEntity owner, LivingEntity target,
			float partialTick) {
		Vec3 start = getOwnerBodyPos(owner, partialTick);
		Vec3 end = getTargetBodyPos(target, partialTick);
		Vec3 direction = end.subtract(start);
		double length = direction.length();
		// Beams of 0.05 blocks or less are skipped, which also keeps the division below away from
		// a near-zero length.
		if (length <= 0.05) {
			return;
		}

		Vec3 forward = direction.scale(1.0 / length);
		// Crossing with world up gives a horizontal side axis; for a nearly vertical beam that
		// product is almost zero, so the x axis is used instead.
		Vec3 sideA = forward.cross(new Vec3(0.0, 1.0, 0.0));
		if (sideA.lengthSqr() < 0.0001) {
			sideA = forward.cross(new Vec3(1.0, 0.0, 0.0));
		}
		sideA = sideA.normalize();
		// sideB is perpendicular to both the beam and sideA, so the two quads of each cross meet
		// at right angles and the beam shows width from any viewing angle.
		Vec3 sideB = forward.cross(sideA).normalize();

		float gameTime = owner.level().getGameTime() + partialTick;
		// The v coordinates scroll the texture along the beam over time and stretch it half a
		// repeat per block; at gameTime 100 and length 4, vStart is -18 and vEnd is -16.
		float vStart = -gameTime * 0.18F;
		float vEnd = vStart + (float) length * 0.5F;
		VertexConsumer buffer = bufferSource.getBuffer(LASER_EARS_BEAM_RENDER_TYPE);

		poseStack.pushPose();
		// Vertices are built in world coordinates, so the pose is shifted by the camera position
		// to make them camera-relative.
		poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
		Matrix4f matrix = poseStack.last().pose();
		// The glow cross is emitted before the core cross, and each fades from its start colour at
		// the owner to its end colour at the target.
		addBeamCross(buffer, matrix, start, end, sideA, sideB, GLOW_RADIUS, vStart, vEnd, 0xFF, 0x14, 0xEB, 0x4E, 0x73, 0x1E, 0xFF, 0x48);
		addBeamCross(buffer, matrix, start, end, sideA, sideB, CORE_RADIUS, vStart, vEnd, 0xFF, 0x2D, 0xFF, 0xEB, 0x91, 0x2D, 0xFF, 0xE1);
		poseStack.popPose();
	}

	private static Vec3 getOwnerBodyPos(LivingEntity owner, float partialTick) {
		double x = Mth.lerp(partialTick, owner.xo, owner.getX());
		double y = Mth.lerp(partialTick, owner.yo, owner.getY()) + owner.getBbHeight() * OWNER_BODY_Y;
		double z = Mth.lerp(partialTick, owner.zo, owner.getZ());
		return new Vec3(x, y, z);
	}

	private static Vec3 getTargetBodyPos(LivingEntity target, float partialTick) {
		double x = Mth.lerp(partialTick, target.xo, target.getX());
		double y = Mth.lerp(partialTick, target.yo, target.getY()) + target.getBbHeight() * TARGET_BODY_Y;
		double z = Mth.lerp(partialTick, target.zo, target.getZ());
		return new Vec3(x, y, z);
	}

	private static void addBeamCross(VertexConsumer buffer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 sideA, Vec3 sideB, float radius, float vStart, float vEnd,
			int startRed, int startGreen, int startBlue, int startAlpha, int endRed, int endGreen, int endBlue, int endAlpha) {
		addBeamQuad(buffer, matrix, start, end, sideA, radius, vStart, vEnd, startRed, startGreen, startBlue, startAlpha, endRed, endGreen, endBlue, endAlpha);
		// The second quad is 82 percent as wide as the first.
		addBeamQuad(buffer, matrix, start, end, sideB, radius * 0.82F, vStart, vEnd, startRed, startGreen, startBlue, startAlpha, endRed, endGreen, endBlue,
				endAlpha);
	}

	private static void addBeamQuad(VertexConsumer buffer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 side, float radius, float vStart, float vEnd, int startRed,
			int startGreen, int startBlue, int startAlpha, int endRed, int endGreen, int endBlue, int endAlpha) {
		// The strip is offset by radius on both sides of the beam line; u runs 0 to 1 across it
		// and v runs from vStart to vEnd along it.
		Vec3 offset = side.scale(radius);
		Vec3 s0 = start.subtract(offset);
		Vec3 s1 = start.add(offset);
		Vec3 e0 = end.subtract(offset);
		Vec3 e1 = end.add(offset);

		vertex(buffer, matrix, s0, 0.0F, vStart, startRed, startGreen, startBlue, startAlpha);
		vertex(buffer, matrix, e0, 0.0F, vEnd, endRed, endGreen, endBlue, endAlpha);
		vertex(buffer, matrix, e1, 1.0F, vEnd, endRed, endGreen, endBlue, endAlpha);
		vertex(buffer, matrix, s1, 1.0F, vStart, startRed, startGreen, startBlue, startAlpha);
	}

	private static void vertex(VertexConsumer buffer, Matrix4f matrix, Vec3 pos, float u, float v, int red, int green, int blue, int alpha) {
		// Block and sky light are fixed at 240 so world lighting does not dim the beam, and the
		// normal is a constant up vector.
		buffer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z).setColor(red, green, blue, alpha).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
				.setUv2(FULL_BRIGHT_BLOCK, FULL_BRIGHT_SKY).setNormal(0.0F, 1.0F, 0.0F);
	}
}
