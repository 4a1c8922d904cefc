// Stand-in for the host's ItemLike: written from this mod's calls, not the real host.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
