// Stand-in for the host's ItemContainerContents: written from this mod's calls, not the real host.
package net.minecraft.world.item.component;

public final class ItemContainerContents {
}
