// Stand-in for the host's RenderPlayerEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class RenderPlayerEvent extends PlayerEvent {
	protected RenderPlayerEvent(Player player) {
		super(player);
	}

	/** Before a player is drawn; cancelling skips it and the Post event. */
	public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
		public Pre(Player player) {
			super(player);
		}
	}

	public static class Post extends RenderPlayerEvent {
		public Post(Player player) {
			super(player);
		}
	}
}
