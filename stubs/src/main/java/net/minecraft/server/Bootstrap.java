// Stand-in for the host's Bootstrap: written from this mod's calls, not the real host.
package net.minecraft.server;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.armortrim.TrimPatterns;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluids;

/** Fills the vanilla part of the registries once per JVM, before the mod's RegisterEvent and before any server starts. */
public class Bootstrap {
    private static boolean done;

    private static final String[] STRUCTURES = {"ancient_city", "bastion_remnant", "buried_treasure", "desert_pyramid", "end_city", "fortress",
            "igloo", "jungle_pyramid", "mansion", "mineshaft", "monument", "ocean_ruin_cold", "pillager_outpost", "ruined_portal", "shipwreck",
            "stronghold", "swamp_hut", "trail_ruins", "trial_chambers", "village_desert", "village_plains", "village_savanna", "village_snowy",
            "village_taiga"};

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Blocks.AIR.defaultBlockState();
        Items.AIR.getDefaultMaxStackSize();
        Fluids.EMPTY.defaultFluidState();
        for (String name : new String[]{"net.minecraft.world.entity.EntityType", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ResourceKey<CreativeModeTab> key : new ResourceKey[]{CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.COLORED_BLOCKS,
                CreativeModeTabs.NATURAL_BLOCKS, CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS,
                CreativeModeTabs.TOOLS_AND_UTILITIES, CreativeModeTabs.COMBAT, CreativeModeTabs.FOOD_AND_DRINKS, CreativeModeTabs.INGREDIENTS,
                CreativeModeTabs.SPAWN_EGGS, CreativeModeTabs.OP_BLOCKS}) {
            // Tabs get only a translated title, while the host's tabs also have an icon and a list
            // of items to display.
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key,
                    CreativeModeTab.builder().title(Component.translatable("itemGroup." + key.location().getPath())).build());
        }
        // The host loads enchantments, trim materials and structures from data packs into each
        // server's registries, not once into static registries at start-up.
        Enchantments.bootstrap(registry(Registries.ENCHANTMENT));
        TrimMaterials.bootstrap(registry(Registries.TRIM_MATERIAL));
        TrimPatterns.bootstrap(registry(Registries.TRIM_PATTERN));
        Registry<Structure> structures = registry(Registries.STRUCTURE);
        for (String name : STRUCTURES) {
            // Each structure is an empty anonymous subclass, and village tags are set in code
            // instead of read from tag files.
            Structure structure = Registry.register(structures, ResourceKey.create(Registries.STRUCTURE,
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace(name)), new Structure(name) {
                    });
            if (name.startsWith("village_"))
                structure.addTag(StructureTags.VILLAGE);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
    }
}
