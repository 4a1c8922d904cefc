// Stand-in for the host's LootItem: written from this mod's calls, not the real host.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolSingletonContainer {
    private final Item item;

    LootItem(Item item, int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, conditions, functions);
        this.item = item;
    }

    @Override
    protected ItemStack createBaseStack(LootContext context) {
        return new ItemStack(item);
    }

    public static Builder<?> lootTableItem(ItemLike item) {
        return new ItemBuilder(item.asItem());
    }

    private static final class ItemBuilder extends Builder<ItemBuilder> {
        private final Item item;

        ItemBuilder(Item item) {
            this.item = item;
        }

        @Override
        protected ItemBuilder getThis() {
            return this;
        }

        @Override
        public LootPoolSingletonContainer build() {
            return new LootItem(item, weight, List.copyOf(conditions), List.copyOf(functions));
        }
    }
}
