// Stand-in for the host's IDynamicStackHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

// The stacks of one slot type; its size changes as slots are added or removed.
public interface IDynamicStackHandler extends IItemHandlerModifiable {
    void grow(int amount);
}
