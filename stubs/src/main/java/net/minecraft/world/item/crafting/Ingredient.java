// Stand-in for the host's Ingredient: written from this mod's calls, not the real host.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    private final TagKey<Item> tag;
    private ItemStack[] resolved;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    /**
     * Unlike the game's Ingredient.of, which drops air and gives EMPTY when nothing is left, air
     * items are kept here, so such an ingredient is not isEmpty().
     */
    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.asItem());
        return new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    public ItemStack[] getItems() {
        if (resolved == null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (Item item : items) stacks.add(new ItemStack(item));
            if (tag != null) {
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item.is(tag)) stacks.add(new ItemStack(item));
                }
            }
            resolved = stacks.toArray(new ItemStack[0]);
        }
        return resolved;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack candidate : getItems()) {
            if (candidate.is(stack.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return items.isEmpty() && tag == null;
    }
}
