// Stand-in for the host's Input: written from this mod's calls, not the real host.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** The movement keys held this tick, and the forward and sideways impulses they make. */
public class Input {
	public float leftImpulse;
	public float forwardImpulse;
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean jumping;
	public boolean shiftKeyDown;

	public void tick(Options options, boolean slowDown) {
		up = options.keyUp.isDown();
		down = options.keyDown.isDown();
		left = options.keyLeft.isDown();
		right = options.keyRight.isDown();
		forwardImpulse = up == down ? 0.0F : (up ? 1.0F : -1.0F);
		leftImpulse = left == right ? 0.0F : (left ? 1.0F : -1.0F);
		jumping = options.keyJump.isDown();
		shiftKeyDown = options.keyShift.isDown();
		if (slowDown) {
			leftImpulse *= 0.3F;
			forwardImpulse *= 0.3F;
		}
	}
}
