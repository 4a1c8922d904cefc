/*
 * Holds the client's latest copy of relic-hunt state as static fields. update overwrites every
 * field from one sync payload and reset puts them back to their defaults. update clamps counts to
 * zero or more and maxima to at least 1, so the two ratio helpers never divide by zero. relicLevel
 * is kept within 1 to 100, and lastUpdateMillis records the wall-clock time of the most recent
 * update.
 */
package net.mcreator.lostsagaitem.client;

import net.mcreator.lostsagaitem.network.RelicHuntSyncPayload;

public class RelicHuntClientData {
    public static boolean detector;
    public static boolean hasTarget;
    public static boolean specialTarget;
    public static int targetX;
    public static int targetY;
    public static int targetZ;
    /**
     * -1 is the value held before any payload arrives and again after reset.
     */
    public static int distance = -1;
    public static int timeLeftTicks;
    public static boolean digging;
    public static int progress;
    /**
     * Starts at 1, and update never sets it below 1, so dividing progress by it is always defined.
     */
    public static int maxProgress = 1;
    public static int energyTicks;
    public static int maxEnergyTicks = 20000;
    public static boolean powered;
    public static int relicLevel = 1;
    public static int relicXp = 0;
    public static int relicXpNeed = 100;
    public static boolean upMapUpgrade = false;
    public static long lastUpdateMillis;

    public static void update(RelicHuntSyncPayload payload) {
        detector = payload.detector();
        hasTarget = payload.hasTarget();
        specialTarget = payload.specialTarget();
        targetX = payload.targetX();
        targetY = payload.targetY();
        targetZ = payload.targetZ();
        distance = payload.distance();
        // Negative values from the payload are raised to 0; maximum fields below are raised to at
        // least 1 instead.
        timeLeftTicks = Math.max(0, payload.timeLeftTicks());
        digging = payload.digging();
        progress = Math.max(0, payload.progress());
        maxProgress = Math.max(1, payload.maxProgress());
        energyTicks = Math.max(0, payload.energyTicks());
        maxEnergyTicks = Math.max(1, payload.maxEnergyTicks());
        powered = payload.powered();
        // Clamped to 1..100: a payload level of 0 becomes 1, and 150 becomes 100.
        relicLevel = Math.max(1, Math.min(100, payload.relicLevel()));
        relicXp = Math.max(0, payload.relicXp());
        relicXpNeed = Math.max(1, payload.relicXpNeed());
        upMapUpgrade = payload.upMapUpgrade();
        lastUpdateMillis = System.currentTimeMillis();
    }

    public static void reset() {
        detector = false;
        hasTarget = false;
        specialTarget = false;
        targetX = 0;
        targetY = 0;
        targetZ = 0;
        distance = -1;
        timeLeftTicks = 0;
        digging = false;
        progress = 0;
        maxProgress = 1;
        energyTicks = 0;
        maxEnergyTicks = 20000;
        powered = false;
        relicLevel = 1;
        relicXp = 0;
        relicXpNeed = 100;
        upMapUpgrade = false;
    }

    public static float energyRatio() {
        // Divides by at least 1 and clamps the result to 0..1; for example, 5000 of 20000 ticks
        // gives 0.25, and energyTicks above the maximum still yields 1.
        return Math.max(0.0F, Math.min(1.0F, (float)energyTicks / Math.max(1, maxEnergyTicks)));
    }

    public static float relicXpRatio() {
        // Same clamping as energyRatio; 50 of 100 xp gives 0.5.
        return Math.max(0.0F, Math.min(1.0F, (float)relicXp / Math.max(1, relicXpNeed)));
    }
}
