// Stand-in for the host's DataComponentType: written from this mod's calls, not the real host.
package net.minecraft.core.component;

/** A key of an item's data: its identity is the key (compared by reference). */
public interface DataComponentType<T> {
}
