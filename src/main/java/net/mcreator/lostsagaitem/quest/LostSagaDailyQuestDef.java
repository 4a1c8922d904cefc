/*
 * Describes one daily quest: its title, the key that progress events match, its target range, and
 * an icon supplier.
 */
package net.mcreator.lostsagaitem.quest;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public record LostSagaDailyQuestDef(String id, String title, String key, int minTarget, int maxTarget, Supplier<ItemStack> icon) {
    public ItemStack iconStack() { return icon.get(); }
}
