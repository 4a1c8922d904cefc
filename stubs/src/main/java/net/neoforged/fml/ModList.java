// Stand-in for the host's ModList: written from this mod's calls, not the real host.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModList {
    // The host's own mods, present whenever the game runs.
    static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "curios", "caelus");
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || HOST_MODS.contains(modId);
    }
}
