// Stand-in for the host's SlotResult: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
