// Stand-in for the host's MenuType: written from this mod's calls, not the real host.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MenuType<T extends AbstractContainerMenu> {
    public MenuType(MenuSupplier<T> constructor) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.MENU.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
    }
}
