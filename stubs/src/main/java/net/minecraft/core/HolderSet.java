// Stand-in for the host's HolderSet: written from this mod's calls, not the real host.
package net.minecraft.core;

import java.util.List;

public interface HolderSet<T> {
    @SafeVarargs
    static <T> HolderSet.Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    final class Direct<T> implements HolderSet<T> {
        Direct(List<Holder<T>> contents) {
        }
    }
}
