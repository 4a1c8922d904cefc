// Stand-in for the host's LootPool: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final List<LootPoolSingletonContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    LootPool(String name, List<LootPoolSingletonContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.name = name;
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    public String getName() {
        return name;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return;
        }
        // Base rolls only; Minecraft adds bonus rolls times the context's luck, floored.
        int count = rolls.getInt(context);
        for (int i = 0; i < count; i++) {
            addRandomItem(output, context);
        }
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<LootPoolSingletonContainer> usable = new ArrayList<>();
        int totalWeight = 0;
        for (LootPoolSingletonContainer entry : entries) {
            if (entry.canRun(context) && entry.getWeight() > 0) {
                usable.add(entry);
                totalWeight += entry.getWeight();
            }
        }
        if (usable.isEmpty()) return;
        if (usable.size() == 1) {
            usable.get(0).createItemStack(output, context);
            return;
        }
        int pick = context.getRandom().nextInt(totalWeight);
        for (LootPoolSingletonContainer entry : usable) {
            pick -= entry.getWeight();
            if (pick < 0) {
                entry.createItemStack(output, context);
                return;
            }
        }
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootPoolSingletonContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private String name;

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolSingletonContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public LootPool build() {
            return new LootPool(name, List.copyOf(entries), List.copyOf(conditions), rolls);
        }
    }
}
