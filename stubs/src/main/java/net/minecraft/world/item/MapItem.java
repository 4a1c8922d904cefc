// Stand-in for the host's MapItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Only the saved-data lookups are provided; the map does not update while held, unlike the game's
 * MapItem.
 */
public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    public static MapItemSavedData getSavedData(MapId id, Level level) {
        return id == null || level == null ? null : level.getMapData(id);
    }

    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        @SuppressWarnings("unchecked")
        DataComponentType<MapId> mapId = (DataComponentType<MapId>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.withDefaultNamespace("map_id"));
        return mapId == null ? null : getSavedData(stack.get(mapId), level);
    }
}
