// Stand-in for the host's HolderSet: written from this mod's calls, not the real host.
package net.minecraft.core;

import java.util.List;

/**
 * Only membership is here; the host's HolderSet also has size, stream and get by index.
 */
public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet.Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> HolderSet.Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    final class Direct<T> implements HolderSet<T> {
        private final List<? extends Holder<T>> contents;

        Direct(List<? extends Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
