/*
 * Registers one menu type, moonlight_gui, in the lost_saga_item namespace through a
 * DeferredRegister that takes effect only once REGISTRY is attached to the mod event bus.
 * IMenuTypeExtension.create passes the buffer sent on opening to the client factory, so
 * MoonlightGuiMenu::new must accept it.
 */
package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.world.inventory.MoonlightGuiMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the Moonlight custom menu types.
 * Currently includes the Moonlight GUI menu.
 */
public class MoonlightCustomMenus {
    public static final DeferredRegister<MenuType<?>> REGISTRY =
            DeferredRegister.create(Registries.MENU, "lost_saga_item");

    public static final DeferredHolder<MenuType<?>, MenuType<MoonlightGuiMenu>> MOONLIGHT_GUI =
            REGISTRY.register("moonlight_gui",
                    () -> IMenuTypeExtension.create(MoonlightGuiMenu::new));
}
