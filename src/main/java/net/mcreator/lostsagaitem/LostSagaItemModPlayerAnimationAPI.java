package net.mcreator.lostsagaitem;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.lostsagaitem.network.PlayPlayerAnimationMessage;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays the named player animations of the Ls*Procedure classes. The server keeps the animation
 * in the player's persistent data and tells every player in the dimension through
 * PlayPlayerAnimationMessage; each client then keeps it in the player's data and in
 * active_animations. An animation lasts until LsstopProcedure ends it or another animation
 * replaces it.
 */
public class LostSagaItemModPlayerAnimationAPI {
	/**
	 * The animation id each player is playing, on the client. Keyed by the player instance itself,
	 * so a player that leaves the level drops out with its entity.
	 */
	public static final Map<Player, String> active_animations = new WeakHashMap<>();

	/**
	 * Plays the animation as the cast animations do: shown in first person, not restarted.
	 */
	public static void playAnimation(Entity entity, String animationId) {
		sendAnimation(entity, animationId, false, true);
	}

	/**
	 * An empty animation id ends the animation.
	 */
	public static void stopAnimation(Entity entity) {
		sendAnimation(entity, "", false, false);
	}

	private static void sendAnimation(Entity entity, String animationId, boolean reset, boolean firstPerson) {
		// Only players animate; any other entity is ignored.
		if (!(entity instanceof Player player))
			return;
		setAnimation(player, animationId, reset, firstPerson);
		if (player.level() instanceof ServerLevel level)
			PacketDistributor.sendToPlayersInDimension(level, new PlayPlayerAnimationMessage(player.getId(), animationId, reset, firstPerson));
	}

	/**
	 * Writes the animation into the player's data, and on the client into active_animations. The
	 * message handler calls this for the player the message names.
	 */
	public static void setAnimation(Player player, String animationId, boolean reset, boolean firstPerson) {
		CompoundTag data = player.getPersistentData();
		boolean client = player.level().isClientSide();
		if (animationId.isEmpty()) {
			data.remove("PlayerCurrentAnimation");
			data.putBoolean("FirstPersonAnimation", false);
			data.putBoolean("ResetPlayerAnimation", false);
			if (client)
				active_animations.remove(player);
			return;
		}
		data.putString("PlayerCurrentAnimation", animationId);
		data.putBoolean("FirstPersonAnimation", firstPerson);
		data.putBoolean("ResetPlayerAnimation", reset);
		if (client)
			active_animations.put(player, animationId);
	}
}
