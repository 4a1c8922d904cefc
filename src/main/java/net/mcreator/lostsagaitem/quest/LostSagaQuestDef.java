/*
 * An immutable quest definition. Its suppliers build a fresh icon and fresh reward stacks on each
 * call, rewardStacks drops empty results, and a null or empty requiredClaimQuestId means the quest
 * has no prerequisite.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public record LostSagaQuestDef(String id, String title, String description, String progressKey, int target,
        LostSagaQuestProgressType type, LostSagaQuestFrame frame, Supplier<ItemStack> icon,
        List<Supplier<ItemStack>> rewards, String requiredClaimQuestId, int xpLevels) {

    public ItemStack iconStack() {
        return icon.get();
    }

    public List<ItemStack> rewardStacks() {
        List<ItemStack> result = new ArrayList<>();
        for (Supplier<ItemStack> supplier : rewards) {
            ItemStack stack = supplier.get();
            if (!stack.isEmpty())
                result.add(stack);
        }
        return result;
    }

    public boolean hasPrerequisite() {
        return requiredClaimQuestId != null && !requiredClaimQuestId.isEmpty();
    }
}
