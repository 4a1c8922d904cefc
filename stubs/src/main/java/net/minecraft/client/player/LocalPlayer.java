// Stand-in for the host's LocalPlayer: written from this mod's calls, not the real host.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The client's own player. Client and server run in one process, so it is a copy of the server player,
 * refreshed at the start of each client tick; it moves itself from the movement keys, as the host's client
 * does, and what it sends (its movement, footing and view, commands, menu clicks, closing a menu) reaches
 * that server player directly.
 */
public class LocalPlayer extends AbstractClientPlayer {
	public final ClientPacketListener connection;
	public Input input = new Input();
	private final Minecraft minecraft;
	private ServerPlayer serverPlayer;
	private boolean wasShiftKeyDown;
	private boolean wasJumping;
	private boolean mirrored;
	private double mirroredX, mirroredY, mirroredZ;
	private boolean mirroredOnGround;
	private Vec3 mirroredMotion = Vec3.ZERO;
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
	 * after sending it what the client itself changed since the last copy. The server's motion is taken only
	 * when it moved the player or marked it hurt (a knock, a launch), as the host sends it; else the client
	 * keeps its own. A teleport not followed by a knock stops the client's motion, as the host's position packet does.
	 */
	public void mirrorServerPlayer() {
		sendPosition();
		ServerPlayer source = serverPlayer();
		boolean ownMotion = mirrored && !source.hurtMarked && !source.teleported && source.getX() == mirroredX && source.getY() == mirroredY && source.getZ() == mirroredZ;
		boolean stopped = source.teleported && !source.hurtMarked;
		Vec3 motion = getDeltaMovement();
		source.hurtMarked = false;
		source.teleported = false;
		CompoundTag clientOwn = clientWrittenData();
		copyClientMirror(source);
		if (ownMotion)
			setDeltaMovement(motion);
		else if (stopped)
			setDeltaMovement(Vec3.ZERO);
		for (String key : clientOwn.getAllKeys()) {
			if (!getPersistentData().contains(key))
				getPersistentData().put(key, clientOwn.get(key).copy());
		}
		lastMirroredData = getPersistentData().copy();
		mirrored = true;
		mirroredX = getX();
		mirroredY = getY();
		mirroredZ = getZ();
		mirroredOnGround = onGround();
		mirroredMotion = source.getDeltaMovement();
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
	 * The client owns its player's movement, view and footing, as on the host: a position, on-ground flag,
	 * motion or rotation changed here since the last copy is sent to the server player, which takes the
	 * move's fall there and counts leaving the ground upwards as a jump. A rider's place is its vehicle's.
	 * Sent each tick, and at once when the launcher turns the view.
	 */
	public void sendPosition() {
		if (!mirrored)
			return;
		ServerPlayer target = serverPlayer();
		boolean moved = getX() != mirroredX || getY() != mirroredY || getZ() != mirroredZ || onGround() != mirroredOnGround;
		boolean jumped = false;
		if (moved && !isPassenger()) {
			double dx = getX() - target.getX();
			double dy = getY() - target.getY();
			double dz = getZ() - target.getZ();
			jumped = target.onGround() && !onGround() && dy > 0.0;
			target.setPos(getX(), getY(), getZ());
			target.setOnGround(onGround());
			target.doCheckFallDamage(dx, dy, dz, onGround());
		}
		mirroredX = getX();
		mirroredY = getY();
		mirroredZ = getZ();
		mirroredOnGround = onGround();
		if (moved || !getDeltaMovement().equals(mirroredMotion)) {
			target.setDeltaMovement(getDeltaMovement());
			mirroredMotion = getDeltaMovement();
		}
		if (jumped)
			target.jumpFromGround();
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
	 * The client side of a player tick: PlayerTickEvent, the player's own move (aiStep), then what it changed
	 * in the player's movement and view is sent to the server player.
	 */
	public void clientTick() {
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
		aiStep();
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
		sendPosition();
	}

	/**
	 * The movement keys into the input (MovementInputUpdateEvent); the sneak key reaches the server player;
	 * then, unless it rides, the player walks, jumps and falls as they say. A jump pressed in the air while
	 * the player may glide asks the server to start gliding.
	 */
	@Override
	public void aiStep() {
		input.tick(minecraft.options, isCrouching());
		NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
		if (input.shiftKeyDown != wasShiftKeyDown)
			serverPlayer().setShiftKeyDown(input.shiftKeyDown);
		wasShiftKeyDown = input.shiftKeyDown;
		boolean jumpPressed = input.jumping && !wasJumping;
		wasJumping = input.jumping;
		if (isPassenger())
			return;
		if (jumpPressed && !onGround() && !isFallFlying() && !getAbilities().flying && mayGlide())
			serverPlayer().connection.handlePlayerCommand(ServerboundPlayerCommandPacket.Action.START_FALL_FLYING);
		this.xxa = input.leftImpulse;
		this.zza = input.forwardImpulse;
		setJumping(input.jumping);
		super.aiStep();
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
