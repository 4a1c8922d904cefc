// Stand-in for the host's CurioStacksHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.common.inventory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    private final LivingEntity wearer;
    private final DynamicStackHandler stacks;

    public CurioStacksHandler(LivingEntity wearer, String identifier, int size) {
        this.wearer = wearer;
        this.stacks = new DynamicStackHandler(identifier, size);
    }

    @Override
    public IDynamicStackHandler getStacks() {
        return stacks;
    }

    @Override
    public int getSlots() {
        return stacks.getSlots();
    }

    @Override
    public void grow(int amount) {
        stacks.grow(amount);
    }

    // Items in removed slots go back to the wearer's inventory, or are dropped.
    @Override
    public void shrink(int amount) {
        for (ItemStack stack : stacks.shrinkAndCollect(amount)) {
            if (wearer instanceof Player player)
                ItemHandlerHelper.giveItemToPlayer(player, stack);
            else
                wearer.spawnAtLocation(stack);
        }
    }
}
