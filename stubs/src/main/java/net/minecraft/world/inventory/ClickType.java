// Stand-in for the host's ClickType: written from this mod's calls, not the real host.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, PICKUP_ALL
}
