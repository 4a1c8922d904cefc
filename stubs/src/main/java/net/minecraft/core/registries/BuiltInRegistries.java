// Stand-in for the host's BuiltInRegistries: written from this mod's calls, not the real host.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Every registry, built-in or per-world, is held in {@link #REGISTRY} under its key's id, so a
 * RegistryAccess view over REGISTRY finds them all. Items, blocks and entity types fall back to
 * air / air / pig for unknown ids, as the host's defaulted registries do.
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE, null);
    public static final Registry<Block> BLOCK = registerSimple(Registries.BLOCK, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerSimple(Registries.ENTITY_TYPE, "pig");
    public static final Registry<Item> ITEM = registerSimple(Registries.ITEM, "air");
    public static final Registry<MenuType<?>> MENU = registerSimple(Registries.MENU, null);
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT, null);

    static {
        // per-world registries: filled by the level's owner (enchantments, structures, damage types...)
        registerSimple(Registries.DAMAGE_TYPE, null);
        registerSimple(Registries.DIMENSION, null);
        registerSimple(Registries.ENCHANTMENT, null);
        registerSimple(Registries.FLUID, "empty");
        registerSimple(Registries.LOOT_TABLE, null);
        registerSimple(Registries.STRUCTURE, null);
        registerSimple(Registries.TRIM_MATERIAL, null);
        registerSimple(Registries.TRIM_PATTERN, null);
        // this part's own vanilla entries
        bootStrap(SoundEvents.class, ParticleTypes.class, DataComponents.class);
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }

    private static void bootStrap(Class<?>... classes) {
        for (Class<?> type : classes) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
