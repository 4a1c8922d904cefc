// Stand-in for the host's RenderHandEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Before a first-person hand is drawn; cancelling hides that hand. */
public class RenderHandEvent extends Event implements ICancellableEvent {
	private final InteractionHand hand;

	public RenderHandEvent(InteractionHand hand) {
		this.hand = hand;
	}

	public InteractionHand getHand() {
		return hand;
	}
}
