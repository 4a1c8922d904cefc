// Stand-in for the host's ClientLevel: written from this mod's calls, not the real host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's view of the one level: it shares the server level's entities, blocks and time (client and
 * server run in one process) and answers isClientSide. Particles added here are made by the particle engine.
 */
public class ClientLevel extends Level {
	private final ServerLevel serverLevel;

	public ClientLevel(ServerLevel serverLevel) {
		super(serverLevel, true);
		this.serverLevel = serverLevel;
	}

	public ServerLevel getServerLevel() {
		return serverLevel;
	}

	public Iterable<Entity> entitiesForRendering() {
		return serverLevel.getAllEntities();
	}

	/** The entity with that id; the local player stands in for the server player it mirrors, as on the host's client. */
	@Override
	public Entity getEntity(int id) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player != null && player.getId() == id)
			return player;
		return super.getEntity(id);
	}

	/** The players in the level, with the local player in place of the server player it mirrors. */
	@Override
	public List<? extends Player> players() {
		LocalPlayer local = Minecraft.getInstance().player;
		List<Player> players = new ArrayList<>();
		for (Player player : super.players())
			players.add(local != null && player.getUUID().equals(local.getUUID()) ? local : player);
		return players;
	}

	/** The flat world has every chunk. */
	public boolean hasChunk(int chunkX, int chunkZ) {
		return true;
	}

	/** Entities come from the server; the client does not add any of its own. */
	@Override
	public boolean addFreshEntity(Entity entity) {
		return false;
	}

	@Override
	public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
	}
}
