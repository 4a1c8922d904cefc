// Stand-in for the host's MapItemSavedData: written from this mod's calls, not the real host.
package net.minecraft.world.level.saveddata.maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapItemSavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final byte scale;
    /**
     * Never filled in this stub, unlike Minecraft, so getDecorations is always empty.
     */
    private final Map<String, MapDecoration> decorations = new LinkedHashMap<>();

    public MapItemSavedData(int centerX, int centerZ, byte scale, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.dimension = dimension;
    }

    public Iterable<MapDecoration> getDecorations() {
        return new ArrayList<>(decorations.values());
    }
}
