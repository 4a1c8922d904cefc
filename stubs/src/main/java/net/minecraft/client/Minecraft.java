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
import net.minecraft.world.inventory.AbstractContainerMenu;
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
	}

	/**
	 * Presses the key bound to the named mapping (or the key with that name, such as "Z"), as the
	 * keyboard would; it is released after the next client tick. False when nothing matches.
	 */
	public boolean pressKey(String name) {
		InputConstants.Key key = null;
		KeyMapping mapping = KeyMapping.ALL.get(name);
		if (mapping != null) {
			key = mapping.getKey();
		} else {
			for (KeyMapping m : KeyMapping.ALL.values()) {
				if (m.getName().equalsIgnoreCase(name) || m.getKey().getName().equalsIgnoreCase(name)) {
					key = m.getKey();
					break;
				}
			}
		}
		if (key == null)
			return false;
		if (screen != null && key.getType() != InputConstants.Type.MOUSE) {
			screen.keyPressed(key.getValue(), 0, 0);
		} else {
			KeyMapping.set(key, true);
			KeyMapping.click(key);
		}
		if (key.getType() != InputConstants.Type.MOUSE)
			NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW.GLFW_PRESS, 0));
		keysToRelease.add(key);
		return true;
	}

	private void releaseKeys() {
		List<InputConstants.Key> released = new ArrayList<>(keysToRelease);
		keysToRelease.clear();
		for (InputConstants.Key key : released) {
			KeyMapping.set(key, false);
			if (key.getType() != InputConstants.Type.MOUSE) {
				if (screen != null)
					screen.keyReleased(key.getValue(), 0, 0);
				NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW.GLFW_RELEASE, 0));
			}
		}
	}

	public void setScreen(Screen screen) {
		if (this.screen != null)
			this.screen.removed();
		this.screen = screen;
		this.serverMenuAtOpen = player == null ? null : player.serverPlayer().containerMenu;
		if (screen != null)
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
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
