// Stand-in for the host's GameRenderer: written from this mod's calls, not the real host.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Renders one frame: the level (entities near the camera through their renderers, then the level stage
 * and hand events), the HUD and the open screen. Every draw reaches buffers that are counted and dropped.
 */
public class GameRenderer {
	private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
	/**
	 * Entities more than 64 blocks from the camera are skipped; the real level renderer does not
	 * use one fixed radius but culls by the view frustum and each entity's own render distance.
	 */
	private static final double RENDER_DISTANCE = 64.0D;
	/**
	 * Every entity is lit at full brightness here, while the real level renderer gives each entity
	 * the packed light of its own position.
	 */
	private static final int FULL_BRIGHT = 15728880;

	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();
	private GuiGraphics lastFrame;
	private Map<String, Integer> lastLevelBatches = Map.of();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public static ShaderInstance getPositionColorShader() {
		return POSITION_COLOR_SHADER;
	}

	public Camera getMainCamera() {
		return mainCamera;
	}

	/** What the last frame's level rendering drew: the vertex count of each batch it ended, by render type name. */
	public Map<String, Integer> getLastLevelBatches() {
		return lastLevelBatches;
	}

	/** The GUI of the last frame: what it drew can be read back from it. */
	public GuiGraphics getLastFrame() {
		return lastFrame;
	}

	public void render(DeltaTracker deltaTracker) {
		float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		LocalPlayer player = minecraft.player;
		buffers.clearEnded();
		if (player != null && minecraft.level != null) {
			pick(player, partialTick);
			renderLevel(player, deltaTracker, partialTick, buffers);
		}
		lastLevelBatches = new LinkedHashMap<>(buffers.endedVertices());
		GuiGraphics guiGraphics = new GuiGraphics(minecraft, buffers);
		if (player != null && !minecraft.options.hideGui && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled())
			NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
		Screen screen = minecraft.screen;
		if (screen != null) {
			int mouseX = (int) (minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
			int mouseY = (int) (minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
			if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, guiGraphics)).isCanceled()) {
				screen.render(guiGraphics, mouseX, mouseY, partialTick);
				NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics));
			}
		}
		guiGraphics.flush();
		lastFrame = guiGraphics;
	}

	/** What the crosshair is on: the first block within reach along the player's view. */
	private void pick(LocalPlayer player, float partialTick) {
		Vec3 eye = player.getEyePosition(partialTick);
		// Reach here is always 4.5 blocks and only blocks can be hit; the real pick also finds
		// entities, and its reach depends on the game mode.
		Vec3 end = eye.add(player.getLookAngle().scale(4.5D));
		minecraft.hitResult = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
	}

	private void renderLevel(LocalPlayer player, DeltaTracker deltaTracker, float partialTick, MultiBufferSource.BufferSource buffers) {
		boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
		mainCamera.setup(player, !firstPerson, minecraft.options.getCameraType().isMirrored(), partialTick);
		player.getFieldOfViewModifier();
		NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0.0F));
		PoseStack poseStack = new PoseStack();
		Vec3 camera = mainCamera.getPosition();
		for (Entity entity : minecraft.level.entitiesForRendering()) {
			Entity shown = entity == player.serverPlayer() ? player : entity;
			if (shown == player && firstPerson)
				continue;
			if (shown.distanceToSqr(camera) > RENDER_DISTANCE * RENDER_DISTANCE)
				continue;
			Vec3 pos = shown.getPosition(partialTick);
			minecraft.getEntityRenderDispatcher().render(shown, pos.x - camera.x, pos.y - camera.y, pos.z - camera.z, shown.getYRot(), partialTick, poseStack, buffers, FULL_BRIGHT);
		}
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, deltaTracker, mainCamera));
		minecraft.particleEngine.render(buffers, mainCamera, partialTick);
		if (firstPerson) {
			for (InteractionHand hand : InteractionHand.values())
				NeoForge.EVENT_BUS.post(new RenderHandEvent(hand));
		}
		buffers.endBatch();
	}
}
