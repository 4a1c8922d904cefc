// Stand-in for the host's SetComponentsFunction: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class SetComponentsFunction<T> implements LootItemFunction {
    private final DataComponentType<T> type;
    private final T value;

    SetComponentsFunction(DataComponentType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        stack.set(type, value);
        return stack;
    }

    /**
     * Unlike the game's builder, this one takes no conditions, so the value is always set.
     */
    public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) {
        return () -> new SetComponentsFunction<>(type, value);
    }
}
