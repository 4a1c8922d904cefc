/*
 * Finds the equipped curio that matches a filter, but only in the slot index of the entity's
 * active set. That set is stored 1-based under "ActiveLostSagaSlot".
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 统一管理识别逻辑
 */
public class LostSagaCuriosFilter {
    public static Optional<SlotResult> findActive(LivingEntity entity, Predicate<ItemStack> filter) {
        if (entity == null)
            return Optional.empty();

        // A stored value of 2 gives slot index 1; a missing, zero or negative value falls back to
        // index 0.
        int activeSet = entity.getPersistentData().getInt("ActiveLostSagaSlot");
        if (activeSet <= 0)
            activeSet = 1; // 默认第一套

        final int activeIndex = activeSet - 1;

        // The result is empty if the entity has no curios inventory or no match at that index. If
        // several slot types match at the same index, the first in list order wins.
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(handler -> handler.findCurios(filter).stream()
                        .filter(res -> res.slotContext().index() == activeIndex)
                        .findFirst());
    }

    // 重载方便传物品
    public static Optional<SlotResult> findActive(LivingEntity entity, Item item) {
        // Matches by item identity only, so the stack's count and data are ignored.
        return findActive(entity, stack -> stack.getItem() == item);
    }
}
