// Stand-in for the host's GetEnchantmentLevelEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.enchanting;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.Event;

// Posted when the game reads an item's enchantment levels; listeners may change the levels.
// With a target set, only that enchantment's level is being read.
public class GetEnchantmentLevelEvent extends Event {
    private final ItemStack stack;
    private final ItemEnchantments.Mutable enchantments;
    private final Holder<Enchantment> targetEnchant;
    private final Function<ResourceKey<Enchantment>, Optional<Holder.Reference<Enchantment>>> lookup;

    public GetEnchantmentLevelEvent(ItemStack stack, ItemEnchantments.Mutable enchantments, Holder<Enchantment> targetEnchant,
            Function<ResourceKey<Enchantment>, Optional<Holder.Reference<Enchantment>>> lookup) {
        this.stack = stack;
        this.enchantments = enchantments;
        this.targetEnchant = targetEnchant;
        this.lookup = lookup;
    }

    public ItemStack getStack() {
        return stack;
    }

    public ItemEnchantments.Mutable getEnchantments() {
        return enchantments;
    }

    // The single enchantment being read, or null when all are.
    public Holder<Enchantment> getTargetEnchant() {
        return targetEnchant;
    }

    public boolean isTargetting(ResourceKey<Enchantment> ench) {
        return targetEnchant == null || targetEnchant.is(ench);
    }

    public Optional<Holder.Reference<Enchantment>> getHolder(ResourceKey<Enchantment> key) {
        return lookup.apply(key);
    }
}
