// Stand-in for the host's ReloadableServerRegistries: written from this mod's calls, not the real host.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public class ReloadableServerRegistries {
    /**
     * Loot tables by id. No vanilla table data ships with the stand-in, so each table starts empty; when it is first
     * asked for, LootTableLoadEvent is posted with it, as the host does while loading, and listeners add their pools.
     */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.get(key);
            if (table == null) {
                table = new LootTable();
                LootTableLoadEvent event = new LootTableLoadEvent(key.location(), table);
                NeoForge.EVENT_BUS.post(event);
                table = event.isCanceled() ? LootTable.EMPTY : event.getTable();
                lootTables.put(key, table);
            }
            return table;
        }
    }
}
