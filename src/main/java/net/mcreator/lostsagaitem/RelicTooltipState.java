package net.mcreator.lostsagaitem;

/**
 * UI state for the detector's progress bar, clamped to 0..35 ticks.
 */
public final class RelicTooltipState {
    /**
     * These are static fields, so there is one bar for the whole game process, not one per player
     * or item.
     */
    private static int progressTicks = 0;
    private static long lastUpdateMillis = 0L;

    private RelicTooltipState() {
    }

    public static void setProgressTicks(int ticks) {
        progressTicks = Math.max(0, Math.min(35, ticks));
        lastUpdateMillis = System.currentTimeMillis();
    }

    public static int getProgressTicks() {
        // If updates stop arriving, hide the bar instead of leaving it stuck on-screen.
        if (System.currentTimeMillis() - lastUpdateMillis > 250L) {
            return 0;
        }
        return progressTicks;
    }
}
