// Stand-in for the host's UUIDUtil: written from this mod's calls, not the real host.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.IntArrayTag;

import java.util.UUID;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.of(
            uuid -> new IntArrayTag(uuidToIntArray(uuid)),
            tag -> uuidFromIntArray(((IntArrayTag) tag).getAsIntArray()));

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
