// Stand-in for the host's Minecraft: written from this mod's calls, not the real host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The client half of the one process. It has no window: each tick after the server's it refreshes the
 * local player from the server player, runs the client tick events and key bindings, then renders one
 * frame that draws nothing.
 */
public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Options options = new Options();
	public final Font font = new Font();
	public final MouseHandler mouseHandler = new MouseHandler();
	public final GameRenderer gameRenderer = new GameRenderer(this);
	public final ParticleEngine particleEngine = new ParticleEngine();
	public MultiPlayerGameMode gameMode;
	public ClientLevel level;
	public LocalPlayer player;
	public Screen screen;
	public HitResult hitResult;
	private final Window window = new Window();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final TextureManager textureManager = new TextureManager();
	private final ItemRenderer itemRenderer = new ItemRenderer();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
	private final ResourceManager resourceManager = new MultiPackResourceManager("assets");
	private final List<InputConstants.Key> keysToRelease = new ArrayList<>();
	private AbstractContainerMenu serverMenuAtOpen;
	private int rightClickDelay;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	/** Connects the client to the server player: a client level over its level, and the local player mirroring it. */
	public void joinWorld(ServerPlayer serverPlayer) {
		this.gameMode = new MultiPlayerGameMode(this);
		this.entityRenderDispatcher.createRenderers();
		enterLevel(serverPlayer);
	}

	/** A new client level and local player, as the client gets when it joins or its player respawns or changes level. */
	private void enterLevel(ServerPlayer serverPlayer) {
		this.level = new ClientLevel((ServerLevel) serverPlayer.level());
		this.player = new LocalPlayer(this, level, serverPlayer);
		this.player.mirrorServerPlayer();
	}

	/** One client tick; the launcher runs it after each server tick. */
	public void tick() {
		if (rightClickDelay > 0)
			rightClickDelay--;
		PacketDistributor.runQueuedWork(PacketFlow.CLIENTBOUND);
		if (player != null) {
			ServerPlayer serverPlayer = player.serverPlayer();
			if (serverPlayer.level() != level.getServerLevel())
				enterLevel(serverPlayer);
			else
				player.mirrorServerPlayer();
		}
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
		if (player != null) {
			if (screen == null)
				handleKeybinds();
			player.clientTick();
			particleEngine.tick();
			// The server closed (or replaced) the menu that was open when this screen opened: the host's close packet.
			if (screen instanceof AbstractContainerScreen<?> && player.containerMenu != serverMenuAtOpen)
				setScreen(null);
		}
		if (screen != null)
			screen.tick();
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
		releaseKeys();
		gameRenderer.render(DeltaTracker.ONE);
	}

	private void handleKeybinds() {
		while (options.keyInventory.consumeClick())
			setScreen(new InventoryScreen(player));
		while (options.keySwapOffhand.consumeClick())
			player.serverPlayer().connection.handleSwapItemWithOffhand();
		// The use key: a press uses the main hand; an item it put in use stays in use while the key is held and is released when it goes up;
		// held with nothing in use, it uses again every 4 ticks.
		if (player.isUsingItem()) {
			if (!options.keyUse.isDown())
				gameMode.releaseUsingItem(player);
			while (options.keyUse.consumeClick()) {
			}
		} else {
			while (options.keyUse.consumeClick())
				startUseItem();
		}
		if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem())
			startUseItem();
	}

	/**
	 * The main hand on the block under the crosshair, then (when the block took no action) in the air; each
	 * use the client makes reaches the server at once.
	 */
	private void startUseItem() {
		rightClickDelay = 4;
		ServerPlayer serverPlayer = player.serverPlayer();
		if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
			InteractionResult result = gameMode.useItemOn(player, InteractionHand.MAIN_HAND, block);
			serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getMainHandItem(), InteractionHand.MAIN_HAND, block);
			if (result.consumesAction() || result == InteractionResult.FAIL)
				return;
		}
		gameMode.useItem(player, InteractionHand.MAIN_HAND);
		serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getMainHandItem(), InteractionHand.MAIN_HAND);
	}

	/**
	 * Presses the key bound to the named mapping (or the key with that name, such as "Z"), as the
	 * keyboard would; it is released after the next client tick. False when nothing matches.
	 */
	public boolean pressKey(String name) {
		InputConstants.Key key = findKey(name);
		if (key == null)
			return false;
		setKeyDown(key, true);
		keysToRelease.add(key);
		return true;
	}

	/** The key bound to the named mapping, or the key with that name ("Z", "mouse.1"); null when nothing matches. */
	public static InputConstants.Key findKey(String name) {
		KeyMapping mapping = KeyMapping.ALL.get(name);
		if (mapping != null)
			return mapping.getKey();
		for (KeyMapping m : KeyMapping.ALL.values()) {
			if (m.getName().equalsIgnoreCase(name) || m.getKey().getName().equalsIgnoreCase(name))
				return m.getKey();
		}
		return null;
	}

	/**
	 * A key or mouse button went down or up, as the window's input callbacks report it: the device holds it
	 * (GLFW answers polls from that); with no screen open the mappings bound to it go down (one click each),
	 * else the screen gets a key; going up releases the mappings in any case.
	 */
	public void setKeyDown(InputConstants.Key key, boolean down) {
		boolean mouse = key.getType() == InputConstants.Type.MOUSE;
		keysToRelease.remove(key);
		if (mouse)
			GLFW.setMouseButton(key.getValue(), down);
		else
			GLFW.setKey(key.getValue(), down);
		if (!down) {
			KeyMapping.set(key, false);
			if (screen != null && !mouse)
				screen.keyReleased(key.getValue(), 0, 0);
		} else if (screen == null) {
			KeyMapping.set(key, true);
			KeyMapping.click(key);
		} else if (!mouse) {
			screen.keyPressed(key.getValue(), 0, 0);
		}
		if (!mouse)
			NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
	}

	private void releaseKeys() {
		for (InputConstants.Key key : new ArrayList<>(keysToRelease))
			setKeyDown(key, false);
	}

	public void setScreen(Screen screen) {
		if (this.screen != null)
			this.screen.removed();
		this.screen = screen;
		this.serverMenuAtOpen = player == null ? null : player.serverPlayer().containerMenu;
		// A screen takes the keyboard and mouse from the world: its mappings go up; when it closes, the keys still held go down again.
		if (screen != null) {
			KeyMapping.releaseAll();
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		} else {
			KeyMapping.setAll();
		}
	}

	public Window getWindow() {
		return window;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return entityRenderDispatcher.getBlockEntityRenderDispatcher();
	}

	public EntityModelSet getEntityModels() {
		return entityRenderDispatcher.getEntityModels();
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}
}
