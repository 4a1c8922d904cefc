// Stand-in for the host's Clearable: written from this mod's calls, not the real host.
package net.minecraft.world;

/** Something whose contents can be emptied; a block entity with a container is one. */
public interface Clearable {
    void clearContent();

    static void tryClear(Object object) {
        if (object instanceof Clearable clearable) clearable.clearContent();
    }
}
