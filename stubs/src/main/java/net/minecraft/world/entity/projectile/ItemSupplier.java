// Stand-in for the host's ItemSupplier: written from this mod's calls, not the real host.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
