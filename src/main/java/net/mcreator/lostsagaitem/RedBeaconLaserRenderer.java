/*
 * Client-side renderer that, once entities have been drawn each frame, finds living entities near
 * the local player that carry the lost_saga_item:new_laser effect and draws a pulsing red beam
 * from each one's eye position. onRenderLevelStage gathers the entities; getLaserLength and
 * renderGlobalRedLaser read per-entity persistent data for the beam's length and aim. addLaserBox,
 * addLaserFace and vertex then write two nested square tubes into one shared translucent emissive
 * buffer. That buffer is flushed once after all beams are added.
 */
package net.mcreator.lostsagaitem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Optional;

import net.mcreator.lostsagaitem.init.LostSagaItemModItems;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "lost_saga_item", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class RedBeaconLaserRenderer {
	private static final ResourceLocation BEACON_BEAM_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");
	/**
	 * Every beam uses this one render type, so a single endBatch flushes all of them; the emissive
	 * translucent type blends the beam and does not darken it with world light.
	 */
	private static final RenderType RED_LASER_RENDER_TYPE = RenderType.entityTranslucentEmissive(BEACON_BEAM_TEXTURE, false);
	/**
	 * Half-widths of the square cross-sections: the core is 0.16 blocks across, inside a shell
	 * 0.40 blocks across.
	 */
	private static final float CORE_RADIUS = 0.08F;
	private static final float SHELL_RADIUS = 0.20F;
	private static final int FULL_BRIGHT = 15728880;
	/**
	 * Block and sky light of 240 each are written into every vertex through setUv2, so the beam
	 * draws at full brightness in the dark.
	 */
	private static final int FULL_BRIGHT_BLOCK = 240;
	private static final int FULL_BRIGHT_SKY = 240;

	/**
	 * The effect is looked up by id on each call; the result is empty when no such effect is
	 * registered, and then nothing is drawn.
	 */
	private static Optional<Holder.Reference<MobEffect>> getNewLaserEffectHolder() {
		return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("lost_saga_item", "new_laser"));
	}

	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The event fires once per render stage, so this filter keeps the beams from being drawn
		// several times in one frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;

		Minecraft mc = Minecraft.getInstance();
		// Both are null when no world is loaded, for example on the title screen.
		if (mc.level == null || mc.player == null)
			return;

		Optional<Holder.Reference<MobEffect>> laserEffectHolder = getNewLaserEffectHolder();
		if (laserEffectHolder.isEmpty())
			return;

		MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
		PoseStack poseStack = event.getPoseStack();
		Camera camera = event.getCamera();
		Vec3 cameraPos = camera.getPosition();
		// The fraction of a tick is used to blend previous and current positions and rotations, so
		// beams move smoothly between game ticks.
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		boolean didRender = false;

		// The search area is the player's bounding box grown by 256 blocks on every side; entities
		// outside it get no beam.
		for (LivingEntity entity : mc.level.getEntitiesOfClass(LivingEntity.class, mc.player.getBoundingBox().inflate(256.0D),
				e -> e != null && e.isAlive() && e.hasEffect(laserEffectHolder.get()))) {
			float length = getLaserLength(entity);
			renderGlobalRedLaser(poseStack, bufferSource, cameraPos, entity, partialTick, length);
			didRender = true;
		}

		// The batch is flushed only when at least one beam added vertices.
		if (didRender) {
			bufferSource.endBatch(RED_LASER_RENDER_TYPE);
		}
	}

	/**
	 * The length in blocks comes from DevKLaserDistance, then LaserDistance, each raised to at
	 * least 1 (a stored 0.3 gives 1.0). Players otherwise get a length from their laser goggles'
	 * level: 0 gives 20, 1 gives 30, 2 gives 40 and 3 gives 50; every other case gives 20.
	 */
	private static float getLaserLength(LivingEntity entity) {
		CompoundTag data = entity.getPersistentData();
		if (data.contains("DevKLaserDistance"))
			return (float) Math.max(1.0D, data.getDouble("DevKLaserDistance"));
		if (data.contains("LaserDistance"))
			return (float) Math.max(1.0D, data.getDouble("LaserDistance"));

		if (entity instanceof Player player) {
			ItemStack headStack = player.getItemBySlot(EquipmentSlot.HEAD);
			if (headStack.getItem() != LostSagaItemModItems.LASER_GOGGLES.get())
				return 20.0F;

			// A helmet with no custom data gets an empty tag, so EvolutionLevel reads as 0 and the
			// length falls through to 20.
			CompoundTag customData = headStack.has(DataComponents.CUSTOM_DATA) ? headStack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
			// Clamped to 0..3: a stored 7 acts as 3 and a stored -2 acts as 0.
			int evo = Math.max(0, Math.min(3, customData.getInt("EvolutionLevel")));
			if (evo >= 3)
				return 50.0F;
			if (evo == 2)
				return 40.0F;
			if (evo == 1)
				return 30.0F;
		}

		return 20.0F;
	}

	private static void renderGlobalRedLaser(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 cameraPos, LivingEntity entity, float partialTick, float length) {
		float yaw = Mth.lerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
		float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());

		CompoundTag data = entity.getPersistentData();
		// Stored angles replace the interpolated head rotation. The LaserYaw and LaserPitch keys
		// are read last, so they win when both sets are present.
		if (data.contains("DevKLaserYaw"))
			yaw = data.getFloat("DevKLaserYaw");
		if (data.contains("DevKLaserPitch"))
			pitch = data.getFloat("DevKLaserPitch");
		if (data.contains("LaserYaw"))
			yaw = data.getFloat("LaserYaw");
		if (data.contains("LaserPitch"))
			pitch = data.getFloat("LaserPitch");

		double px = Mth.lerp(partialTick, entity.xo, entity.getX());
		// Adding the eye height starts the beam at eye level instead of at the feet.
		double py = Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight();
		double pz = Mth.lerp(partialTick, entity.zo, entity.getZ());

		double gameTime = entity.level().getGameTime() + (double) partialTick;
		// The beam spins 8 degrees per tick about its own axis; at game time 50 the roll is 400 %
		// 360 = 40 degrees.
		float roll = (float) ((gameTime * 8.0D) % 360.0D);
		// The texture scrolls 0.2 units per tick and repeats every 5 ticks. vEnd tiles the texture
		// once per 2 blocks, so a 20-block beam shows it 10 times.
		float vStart = (float) -((gameTime * 0.20D) % 1.0D);
		float vEnd = vStart + length * 0.50F;
		// pulseFactor stays between 0.5 and 1. The two colour drifts stay between 0 and 1 and use
		// different periods, so hue and brightness change out of step.
		float pulseFactor = (float) (Math.abs(Math.sin(gameTime * 0.40F)) * 0.50D + 0.50D);
		float emberShift = (float) (Math.sin(gameTime * 0.22F) * 0.50D + 0.50D);
		float darkShift = (float) (Math.sin(gameTime * 0.13F + 1.35F) * 0.50D + 0.50D);

		int shellRed = Mth.clamp(Math.round(145.0F + 95.0F * pulseFactor), 0, 255);
		int shellGreen = Mth.clamp(Math.round(12.0F + 72.0F * emberShift), 0, 92);
		int shellBlue = Mth.clamp(Math.round(0.0F + 8.0F * darkShift), 0, 10);
		int coreRed = Mth.clamp(Math.round(215.0F + 40.0F * pulseFactor), 0, 255);
		int coreGreen = Mth.clamp(Math.round(24.0F + 96.0F * emberShift), 0, 124);
		int coreBlue = Mth.clamp(Math.round(0.0F + 6.0F * darkShift), 0, 8);
		// Truncation sets the alpha ranges: the core runs 107..215 (215 × 0.5 = 107.5 gives 107)
		// and the shell runs 57..115.
		int coreAlpha = Math.max(0, Math.min(255, (int) (215.0F * pulseFactor)));
		int shellAlpha = Math.max(0, Math.min(255, (int) (115.0F * pulseFactor)));

		poseStack.pushPose();
		// The pose stack's origin is at the camera, so the eye position is translated relative to
		// the camera position.
		poseStack.translate(px - cameraPos.x, py - cameraPos.y, pz - cameraPos.z);
		// Yaw, then pitch, then roll turn the local +Z axis into the beam direction. The final 0.5
		// shift starts the beam half a block in front of the eyes.
		poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
		poseStack.mulPose(Axis.ZP.rotationDegrees(roll));
		poseStack.translate(0.0D, 0.0D, 0.5D);

		VertexConsumer buffer = bufferSource.getBuffer(RED_LASER_RENDER_TYPE);
		Matrix4f matrix = poseStack.last().pose();
		// The shell and the core share the same transform and UV range and differ only in radius
		// and colour.
		addLaserBox(buffer, matrix, length, SHELL_RADIUS, shellRed, shellGreen, shellBlue, shellAlpha, vStart, vEnd);
		addLaserBox(buffer, matrix, length, CORE_RADIUS, coreRed, coreGreen, coreBlue, coreAlpha, vStart, vEnd);

		poseStack.popPose();
	}

	/**
	 * Four side faces form an open tube along +Z from 0 to length with no end caps; each call
	 * passes one edge's two corners and that face's outward normal.
	 */
	private static void addLaserBox(VertexConsumer buffer, Matrix4f matrix, float length, float radius, int red, int green, int blue, int alpha, float vStart, float vEnd) {
		float r = radius;
		addLaserFace(buffer, matrix, -r, r, r, r, length, red, green, blue, alpha, vStart, vEnd, 0.0F, 1.0F, 0.0F);
		addLaserFace(buffer, matrix, r, -r, -r, -r, length, red, green, blue, alpha, vStart, vEnd, 0.0F, -1.0F, 0.0F);
		addLaserFace(buffer, matrix, -r, -r, -r, r, length, red, green, blue, alpha, vStart, vEnd, -1.0F, 0.0F, 0.0F);
		addLaserFace(buffer, matrix, r, r, r, -r, length, red, green, blue, alpha, vStart, vEnd, 1.0F, 0.0F, 0.0F);
	}

	/**
	 * The corner edge is extruded from z = 0 to z = length. U runs from 0 to 1 across the face and
	 * V runs from vStart to vEnd along it; this vertex order sets the quad's winding.
	 */
	private static void addLaserFace(VertexConsumer buffer, Matrix4f matrix, float x1, float y1, float x2, float y2, float length, int red, int green, int blue, int alpha, float vStart, float vEnd, float normalX, float normalY, float normalZ) {
		vertex(buffer, matrix, x1, y1, 0.0F, 0.0F, vStart, red, green, blue, alpha, normalX, normalY, normalZ);
		vertex(buffer, matrix, x1, y1, length, 0.0F, vEnd, red, green, blue, alpha, normalX, normalY, normalZ);
		vertex(buffer, matrix, x2, y2, length, 1.0F, vEnd, red, green, blue, alpha, normalX, normalY, normalZ);
		vertex(buffer, matrix, x2, y2, 0.0F, 1.0F, vStart, red, green, blue, alpha, normalX, normalY, normalZ);
	}

	/**
	 * Each vertex sets every element the entity vertex format expects: position, colour, UV,
	 * overlay, light and normal.
	 */
	private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float u, float v, int red, int green, int blue, int alpha, float normalX, float normalY, float normalZ) {
		buffer.addVertex(matrix, x, y, z)
				.setColor(red, green, blue, alpha)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setUv2(FULL_BRIGHT_BLOCK, FULL_BRIGHT_SKY)
				.setNormal(normalX, normalY, normalZ);
	}
}
