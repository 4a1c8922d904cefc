// Stand-in for the host's LocalPlayer: written from this mod's calls, not the real host.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The client's own player. Client and server run in one process, so it is a copy of the server player,
 * refreshed at the start of each client tick; what it sends (its movement and view, commands, menu clicks,
 * closing a menu) reaches that server player directly.
 */
public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public Input input = new Input();
	private final Minecraft minecraft;
	private ServerPlayer serverPlayer;
	private boolean wasJumping;
	private boolean wasShiftKeyDown;
	private boolean mirrored;
	private double mirroredX, mirroredY, mirroredZ;
	private double mirroredMotionX, mirroredMotionY, mirroredMotionZ;
	private float mirroredYRot, mirroredXRot, mirroredYHeadRot;
	private CompoundTag lastMirroredData;
	private final java.util.Set<String> clientKeys = new java.util.HashSet<>();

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

	/**
	 * Copies the server player's state (position, inventory, equipment, effects, data...) into this copy,
	 * after sending it what the client itself changed since the last copy.
	 */
	public void mirrorServerPlayer() {
		sendPosition();
		CompoundTag clientOwn = clientWrittenData();
		copyClientMirror(serverPlayer());
		for (String key : clientOwn.getAllKeys()) {
			if (!getPersistentData().contains(key))
				getPersistentData().put(key, clientOwn.get(key).copy());
		}
		lastMirroredData = getPersistentData().copy();
		mirrored = true;
		mirroredX = getX();
		mirroredY = getY();
		mirroredZ = getZ();
		mirroredMotionX = getDeltaMovement().x;
		mirroredMotionY = getDeltaMovement().y;
		mirroredMotionZ = getDeltaMovement().z;
		mirroredYRot = getYRot();
		mirroredXRot = getXRot();
		mirroredYHeadRot = getYHeadRot();
	}

	/**
	 * The persistent data keys the client itself wrote (for example in the mod's client-bound payload handlers)
	 * and still holds, with their values: on the host a client player's data is its own, so a key the client
	 * wrote is kept while the server player's data has no key of that name.
	 */
	private CompoundTag clientWrittenData() {
		CompoundTag data = getPersistentData();
		if (lastMirroredData != null) {
			for (String key : data.getAllKeys()) {
				if (!data.get(key).equals(lastMirroredData.get(key)))
					clientKeys.add(key);
			}
			for (String key : lastMirroredData.getAllKeys()) {
				if (!data.contains(key))
					clientKeys.remove(key);
			}
		}
		CompoundTag own = new CompoundTag();
		for (String key : clientKeys) {
			if (data.contains(key))
				own.put(key, data.get(key).copy());
		}
		return own;
	}

	/**
	 * The client owns its player's movement and view, as on the host: a position, motion or rotation
	 * changed here since the last copy is sent to the server player.
	 */
	private void sendPosition() {
		if (!mirrored)
			return;
		ServerPlayer target = serverPlayer();
		if (getX() != mirroredX || getY() != mirroredY || getZ() != mirroredZ) {
			target.setPos(getX(), getY(), getZ());
			mirroredX = getX();
			mirroredY = getY();
			mirroredZ = getZ();
		}
		if (getDeltaMovement().x != mirroredMotionX || getDeltaMovement().y != mirroredMotionY || getDeltaMovement().z != mirroredMotionZ) {
			target.setDeltaMovement(getDeltaMovement());
			mirroredMotionX = getDeltaMovement().x;
			mirroredMotionY = getDeltaMovement().y;
			mirroredMotionZ = getDeltaMovement().z;
		}
		if (getYRot() != mirroredYRot || getXRot() != mirroredXRot) {
			target.setYRot(getYRot());
			target.setXRot(getXRot());
			mirroredYRot = getYRot();
			mirroredXRot = getXRot();
		}
		if (getYHeadRot() != mirroredYHeadRot) {
			target.setYHeadRot(getYHeadRot());
			mirroredYHeadRot = getYHeadRot();
		}
	}

	/**
	 * The client side of a player tick: movement keys into the input (MovementInputUpdateEvent), then
	 * PlayerTickEvent; what it changed in the player's movement and view is sent to the server player.
	 */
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
		sendPosition();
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
