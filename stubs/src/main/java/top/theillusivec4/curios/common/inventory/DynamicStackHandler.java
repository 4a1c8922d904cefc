// Stand-in for the host's DynamicStackHandler: written from this mod's calls, not the real host.
package top.theillusivec4.curios.common.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler extends ItemStackHandler implements IDynamicStackHandler {
    // The item tag "curios:<slot type>": a slot of the type takes only the items in it.
    private final TagKey<Item> tag;

    public DynamicStackHandler(String identifier, int size) {
        super(size);
        this.tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", identifier));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.getItem().is(tag);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public void grow(int amount) {
        resize(stacks.size() + amount);
    }

    // Removes the last slots; what they held is returned so it can be given back.
    public List<ItemStack> shrinkAndCollect(int amount) {
        int size = Math.max(0, stacks.size() - amount);
        List<ItemStack> removed = new ArrayList<>();
        for (int i = size; i < stacks.size(); i++)
            if (!stacks.get(i).isEmpty())
                removed.add(stacks.get(i));
        resize(size);
        return removed;
    }

    private void resize(int size) {
        NonNullList<ItemStack> resized = NonNullList.withSize(size, ItemStack.EMPTY);
        for (int i = 0; i < Math.min(size, stacks.size()); i++)
            resized.set(i, stacks.get(i));
        stacks = resized;
    }
}
