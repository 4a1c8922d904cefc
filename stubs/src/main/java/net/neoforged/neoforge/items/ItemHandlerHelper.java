// Stand-in for the host's ItemHandlerHelper: written from this mod's calls, not the real host.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    // Puts the stack into the player's inventory; what does not fit is dropped at the player's feet.
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty())
            return;
        ItemStack remainder = stack.copy();
        player.getInventory().add(remainder);
        if (!remainder.isEmpty() && !player.level().isClientSide())
            player.drop(remainder, false);
    }
}
