package net.mcreator.lostsagaitem.init;

import net.mcreator.lostsagaitem.world.inventory.MetalDetectorMenu;
import net.mcreator.lostsagaitem.world.inventory.RelicResultMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the relic custom menu types with Minecraft:
 * the metal detector upgrade menu and the relic result menu.
 */
public class RelicCustomMenus {

    /**
     * METAL_DETECTOR reuses the METAL_DETECTOR_UPGRADE holder, so only one
     * "metal_detector_upgrade" entry exists. Code using either name gets the same menu type, which
     * must not be registered twice.
     */
    public static final DeferredRegister<MenuType<?>> REGISTRY =
            DeferredRegister.create(Registries.MENU, "lost_saga_item");

    /** Metal detector upgrade menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<MetalDetectorMenu>> METAL_DETECTOR_UPGRADE =
            REGISTRY.register("metal_detector_upgrade",
                    () -> IMenuTypeExtension.create(MetalDetectorMenu::new));

    /** Alias of METAL_DETECTOR_UPGRADE — same registration. */
    public static final DeferredHolder<MenuType<?>, MenuType<MetalDetectorMenu>> METAL_DETECTOR =
            METAL_DETECTOR_UPGRADE;

    /** Relic result menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<RelicResultMenu>> RELIC_RESULT =
            REGISTRY.register("relic_result",
                    () -> IMenuTypeExtension.create(RelicResultMenu::new));
}
