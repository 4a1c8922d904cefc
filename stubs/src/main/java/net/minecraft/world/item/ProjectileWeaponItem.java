// Stand-in for the host's ProjectileWeaponItem: written from this mod's calls, not the real host.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(Items.ARROW);

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    @Override
    public int getEnchantmentValue() {
        return 1;
    }
}
