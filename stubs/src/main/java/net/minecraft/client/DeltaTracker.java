// Stand-in for the host's DeltaTracker: written from this mod's calls, not the real host.
package net.minecraft.client;

public interface DeltaTracker {
	/** One frame per tick: a whole tick passed since the last frame, and the frame shows the latest tick. */
	DeltaTracker ONE = new DeltaTracker() {
		@Override
		public float getGameTimeDeltaTicks() {
			return 1.0F;
		}

		@Override
		public float getGameTimeDeltaPartialTick(boolean runsNormally) {
			return 1.0F;
		}
	};

	float getGameTimeDeltaTicks();

	float getGameTimeDeltaPartialTick(boolean runsNormally);
}
