// Stand-in for the host's SetItemCountFunction: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction implements LootItemFunction {
    private final NumberProvider value;
    private final boolean add;

    SetItemCountFunction(NumberProvider value, boolean add) {
        this.value = value;
        this.add = add;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        int count = value.getInt(context);
        stack.setCount(Math.min(stack.getMaxStackSize(), add ? stack.getCount() + count : count));
        return stack;
    }

    /**
     * Unlike the game's builder, this one takes no conditions, so the count is always set.
     */
    public static LootItemFunction.Builder setCount(NumberProvider value) {
        return () -> new SetItemCountFunction(value, false);
    }
}
