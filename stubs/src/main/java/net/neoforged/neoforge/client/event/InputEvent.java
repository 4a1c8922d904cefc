// Stand-in for the host's InputEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
	/** A keyboard key was pressed (action 1), released (0) or repeated (2). */
	public static class Key extends InputEvent {
		public Key(int key, int scanCode, int action, int modifiers) {
		}
	}
}
