// Stand-in for the host's MouseHandler: written from this mod's calls, not the real host.
package net.minecraft.client;

/** There is no pointer device: the cursor rests at the window's top-left corner. */
public class MouseHandler {
	private double xpos;
	private double ypos;

	public double xpos() {
		return xpos;
	}

	public double ypos() {
		return ypos;
	}
}
