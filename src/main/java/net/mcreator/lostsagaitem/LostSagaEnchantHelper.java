/*
 * Returns the stack's level of the lost_saga_item:evolution enchantment, looked up through the
 * world's registry. It returns 0 for an empty stack, a null world, an unregistered enchantment or
 * any exception during lookup.
 */
package net.mcreator.lostsagaitem;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

public class LostSagaEnchantHelper {

    public static int getEvo(ItemStack stack, Level world) {
        if (stack.isEmpty() || world == null)
            return 0;

        try {
            // registryOrThrow throws if the enchantment registry is absent; the catch below turns
            // that into 0.
            Registry<Enchantment> registry = world.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Optional<Holder.Reference<Enchantment>> opt = registry
                    .getHolder(ResourceLocation.parse("lost_saga_item:evolution"));

            if (!opt.isPresent())
                return 0;
            return stack.getEnchantmentLevel(opt.get());
        } catch (Exception e) {
            return 0;
        }
    }
}
