/*
 * Builds a fresh stack from the factory on each create call, setting its count to at least 1 and
 * leaving an empty stack as it is.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public record LostSagaDailyRewardEntry(String title, int minCount, int maxCount, Supplier<ItemStack> stackFactory) {
    public ItemStack create(int count) {
        ItemStack stack = stackFactory.get();
        if (!stack.isEmpty())
            stack.setCount(Math.max(1, count));
        return stack;
    }
}
