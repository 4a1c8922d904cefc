// Stand-in for the host's ViewportEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
	/** The camera's roll for this frame, in degrees; listeners may change it. */
	public static class ComputeCameraAngles extends ViewportEvent {
		private float roll;

		public ComputeCameraAngles(float roll) {
			this.roll = roll;
		}

		public float getRoll() {
			return roll;
		}

		public void setRoll(float roll) {
			this.roll = roll;
		}
	}
}
