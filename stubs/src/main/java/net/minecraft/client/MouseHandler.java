// Stand-in for the host's MouseHandler: written from this mod's calls, not the real host.
package net.minecraft.client;

/** There is no pointer device: the cursor stays where the launcher last put it, in window pixels. */
public class MouseHandler {
	private double xpos;
	private double ypos;

	public double xpos() {
		return xpos;
	}

	public double ypos() {
		return ypos;
	}

	/** The cursor moved to this point of the window, as the pointer's move callback reports it. */
	public void setPosition(double xpos, double ypos) {
		this.xpos = xpos;
		this.ypos = ypos;
	}
}
