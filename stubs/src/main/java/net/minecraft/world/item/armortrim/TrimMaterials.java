// Stand-in for the host's TrimMaterials: written from this mod's calls, not the real host.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TrimMaterials {
    public static final ResourceKey<TrimMaterial> QUARTZ = key("quartz");
    public static final ResourceKey<TrimMaterial> IRON = key("iron");
    public static final ResourceKey<TrimMaterial> NETHERITE = key("netherite");
    public static final ResourceKey<TrimMaterial> REDSTONE = key("redstone");
    public static final ResourceKey<TrimMaterial> COPPER = key("copper");
    public static final ResourceKey<TrimMaterial> GOLD = key("gold");
    public static final ResourceKey<TrimMaterial> EMERALD = key("emerald");
    public static final ResourceKey<TrimMaterial> DIAMOND = key("diamond");
    public static final ResourceKey<TrimMaterial> LAPIS = key("lapis");
    public static final ResourceKey<TrimMaterial> AMETHYST = key("amethyst");

    private static ResourceKey<TrimMaterial> key(String name) {
        return ResourceKey.create(Registries.TRIM_MATERIAL, ResourceLocation.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<TrimMaterial> registry) {
        register(registry, QUARTZ);
        register(registry, IRON);
        register(registry, NETHERITE);
        register(registry, REDSTONE);
        register(registry, COPPER);
        register(registry, GOLD);
        register(registry, EMERALD);
        register(registry, DIAMOND);
        register(registry, LAPIS);
        register(registry, AMETHYST);
    }

    private static void register(Registry<TrimMaterial> registry, ResourceKey<TrimMaterial> key) {
        if (registry.containsKey(key)) return;
        String name = key.location().getPath();
        // The game's materials also name an ingredient item and a model index and colour their
        // description; here each gets only its path as asset name and an unstyled translatable
        // name.
        Registry.register(registry, key, new TrimMaterial(name, Component.translatable("trim_material.minecraft." + name)));
    }
}
