// Stand-in for the host's LocalPlayer: written from this mod's calls, not the real host.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The client's own player. Client and server run in one process, so it is a copy of the server player,
 * refreshed at the start of each client tick; what it sends (commands, menu clicks, closing a menu) reaches
 * that server player directly.
 */
public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public Input input = new Input();
	private final Minecraft minecraft;
	private ServerPlayer serverPlayer;
	private boolean wasJumping;
	private boolean wasShiftKeyDown;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
		super(level, serverPlayer.getGameProfile());
		this.minecraft = minecraft;
		this.serverPlayer = serverPlayer;
		this.connection = new ClientPacketListener(this);
	}

	/** The server player this client player mirrors (found by UUID, since respawning replaces it). */
	public ServerPlayer serverPlayer() {
		ServerPlayer current = serverPlayer.getServer().getPlayerList().getPlayer(serverPlayer.getUUID());
		if (current != null)
			serverPlayer = current;
		return serverPlayer;
	}

	/** Copies the server player's state (position, inventory, equipment, effects, data...) into this copy. */
	public void mirrorServerPlayer() {
		copyClientMirror(serverPlayer());
	}

	/** The client side of a player tick: movement keys into the input (MovementInputUpdateEvent), then PlayerTickEvent. */
	public void clientTick() {
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
		input.tick(minecraft.options, isCrouching());
		NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
		// The client drives its player's sneaking and jumping: a change of either key reaches the server player.
		if (input.shiftKeyDown != wasShiftKeyDown)
			serverPlayer().setShiftKeyDown(input.shiftKeyDown);
		if (input.jumping != wasJumping)
			serverPlayer().setJumping(input.jumping);
		wasShiftKeyDown = input.shiftKeyDown;
		wasJumping = input.jumping;
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
	}

	/** Closes the open menu on the server and the screen here. */
	@Override
	public void closeContainer() {
		serverPlayer().connection.handleContainerClose(containerMenu.containerId);
		minecraft.setScreen(null);
	}

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		serverPlayer().displayClientMessage(message, actionBar);
	}

	@Override
	public boolean isSpectator() {
		return serverPlayer().isSpectator();
	}

	@Override
	public boolean isCreative() {
		return serverPlayer().isCreative();
	}
}
