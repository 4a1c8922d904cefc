// Stand-in for the host's LootPoolSingletonContainer: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer {
    protected final int weight;
    protected final List<LootItemCondition> conditions;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.weight = weight;
        this.conditions = conditions;
        this.functions = functions;
    }

    /**
     * Base weight only; Minecraft's entry weight is weight plus quality times luck, floored, at
     * least zero.
     */
    public int getWeight() {
        return weight;
    }

    public boolean canRun(LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    protected abstract ItemStack createBaseStack(LootContext context);

    public final void createItemStack(Consumer<ItemStack> output, LootContext context) {
        ItemStack result = createBaseStack(context);
        for (LootItemFunction function : functions) result = function.apply(result, context);
        if (!result.isEmpty()) output.accept(result);
    }

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;
        protected final List<LootItemCondition> conditions = new ArrayList<>();
        protected final List<LootItemFunction> functions = new ArrayList<>();

        protected abstract T getThis();

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        public abstract LootPoolSingletonContainer build();
    }
}
