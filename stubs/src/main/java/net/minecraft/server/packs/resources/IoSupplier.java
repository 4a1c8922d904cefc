// Stand-in for the host's IoSupplier: written from this mod's calls, not the real host.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
