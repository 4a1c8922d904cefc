/*
 * Caches per-boss-bar level and timer values from DevKBossInfoPayload in one static map keyed by
 * boss bar UUID. update adds, refreshes or removes entries, and clear and clearAll drop them
 * directly. Both readers first purge entries older than STALE_MS, so an entry only survives while
 * updates keep arriving.
 */
package net.mcreator.lostsagaitem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class DeveloperKBossClientData {

    /**
     * The comparison is strict: an entry stamped at 10000 ms is kept at 11200 ms but removed at
     * 11201 ms.
     */
    private static final long STALE_MS = 1200L;

    private static final Map<UUID, Data> DATA = new HashMap<>();

    public static class Data {
        public final UUID bossBarId;
        public final int level;
        public final int timerTicks;
        public final long lastUpdateMs;

        public Data(UUID bossBarId, int level, int timerTicks, long lastUpdateMs) {
            this.bossBarId = bossBarId;
            this.level = level;
            this.timerTicks = timerTicks;
            this.lastUpdateMs = lastUpdateMs;
        }
    }

    /**
     * Null payloads and null ids are ignored and inactive payloads delete the entry. An active
     * payload replaces the entry and stamps the current time, which restarts its stale window.
     */
    public static void update(DevKBossInfoPayload payload) {
        if (payload == null || payload.bossBarId() == null) {
            return;
        }

        if (!payload.active()) {
            DATA.remove(payload.bossBarId());
            return;
        }

        DATA.put(payload.bossBarId(), new Data(
                payload.bossBarId(),
                payload.level(),
                payload.timerTicks(),
                System.currentTimeMillis()
        ));
    }

    public static void clear(UUID bossBarId) {
        if (bossBarId != null) {
            DATA.remove(bossBarId);
        }
    }

    public static void clearAll() {
        DATA.clear();
    }

    public static Data get(UUID bossBarId) {
        cleanupStale();

        if (bossBarId == null) {
            return null;
        }

        return DATA.get(bossBarId);
    }

    /**
     * Returns whichever entry the HashMap iterates first, so with several bars the choice is not
     * defined. Returns null if the map is empty after the purge.
     */
    public static Data getFirstActive() {
        cleanupStale();

        for (Data data : DATA.values()) {
            return data;
        }

        return null;
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException while looping. Only the
     * two readers run this, so stale entries stay in memory until something reads.
     */
    private static void cleanupStale() {
        long now = System.currentTimeMillis();

        Iterator<Map.Entry<UUID, Data>> iterator = DATA.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Data> entry = iterator.next();

            if ((now - entry.getValue().lastUpdateMs) > STALE_MS) {
                iterator.remove();
            }
        }
    }
}
