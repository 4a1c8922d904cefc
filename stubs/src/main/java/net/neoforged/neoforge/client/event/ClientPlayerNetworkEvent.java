// Stand-in for the host's ClientPlayerNetworkEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
	/** The client leaves the world. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
