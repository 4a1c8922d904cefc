// Stand-in for the host's ClientPacketListener: written from this mod's calls, not the real host.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** The client's connection; in one process what it sends reaches the server at once, and the server hands it what it sends back. */
public class ClientPacketListener {
	private final LocalPlayer player;
	private final RandomSource random = RandomSource.create();

	public ClientPacketListener(LocalPlayer player) {
		this.player = player;
	}

	/** Runs the command (without its leading slash) on the server as the player. */
	public void sendCommand(String command) {
		ServerPlayer serverPlayer = player.serverPlayer();
		serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
	}

	/**
	 * Particles the server sent: with a count of 0 one particle moving by (xDist, yDist, zDist) times maxSpeed,
	 * else count particles spread around the point by those distances, each with a random speed up to maxSpeed.
	 */
	public void handleParticleEvent(ParticleOptions particle, double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
		ClientLevel level = Minecraft.getInstance().level;
		if (count == 0) {
			level.addParticle(particle, x, y, z, maxSpeed * xDist, maxSpeed * yDist, maxSpeed * zDist);
			return;
		}
		for (int i = 0; i < count; i++) {
			level.addParticle(particle, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist, z + random.nextGaussian() * zDist,
					random.nextGaussian() * maxSpeed, random.nextGaussian() * maxSpeed, random.nextGaussian() * maxSpeed);
		}
	}
}
