// Stand-in for the host's ContainerListener: written from this mod's calls, not the real host.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
