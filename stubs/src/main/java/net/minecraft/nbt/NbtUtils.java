// Stand-in for the host's NbtUtils: written from this mod's calls, not the real host.
package net.minecraft.nbt;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Locale;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static IntArrayTag createUUID(UUID uuid) {
        return new IntArrayTag(UUIDUtil.uuidToIntArray(uuid));
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of 4, but found " + tag);
        }
        return UUIDUtil.uuidFromIntArray(array.getAsIntArray());
    }

    /** The block's registry id under "Name", and its property values by name under "Properties". */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        // Values are written as lower-cased toString, whereas the host writes each property's own
        // value name, such as an enum's serialized name.
        state.getValues().forEach((property, value) -> properties.putString(property.getName(), value.toString().toLowerCase(Locale.ROOT)));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    /** The state of the block named under "Name" with the values under "Properties"; air when the name is unknown. */
    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        // A malformed name gives air here, whereas the host's strict parse throws.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(holder -> holder.value().defaultBlockState()).orElse(Blocks.AIR.defaultBlockState());
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : state.getValues().keySet()) {
            if (properties.contains(property.getName())) state = setValueHelper(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState setValueHelper(BlockState state, Property<T> property, String value) {
        for (T possible : property.getPossibleValues()) {
            // Matches the lower-cased toString form written above, not the host's parse by value
            // name.
            if (possible.toString().toLowerCase(Locale.ROOT).equals(value)) return state.setValue(property, possible);
        }
        return state;
    }
}
