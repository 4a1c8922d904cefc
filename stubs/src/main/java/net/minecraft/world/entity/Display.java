// Stand-in for the host's Display: written from this mod's calls, not the real host.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A display entity: shows an item, block or text; it has no physics and is moved only by
 * setting its position. Its display settings (transformation, billboard, interpolation...) are
 * kept as they were loaded and saved back.
 */
public abstract class Display extends Entity {
    private static final Set<String> COMMON_KEYS = Set.of("transformation", "billboard", "interpolation_duration",
            "start_interpolation", "teleport_duration", "view_range", "shadow_radius", "shadow_strength", "width", "height",
            "glow_color_override", "brightness");

    private final CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    protected abstract Set<String> ownKeys();

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            if (COMMON_KEYS.contains(key) || ownKeys().contains(key)) {
                // Each listed key is kept as a raw copy and is not checked; Minecraft decodes
                // these keys into the entity's synced data, so values it would reject are kept
                // here.
                displayData.put(key, tag.get(key).copy());
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        for (String key : displayData.getAllKeys()) {
            tag.put(key, displayData.get(key).copy());
        }
    }

    public static class ItemDisplay extends Display {
        private static final Set<String> KEYS = Set.of("item", "item_display");

        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected Set<String> ownKeys() {
            return KEYS;
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("item")) {
                // itemStack is parsed, but saving writes back the raw loaded item tag, not
                // itemStack; Minecraft saves the current item.
                this.itemStack = ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
            }
        }
    }

    public static class BlockDisplay extends Display {
        private static final Set<String> KEYS = Set.of("block_state");

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected Set<String> ownKeys() {
            return KEYS;
        }
    }

    public static class TextDisplay extends Display {
        private static final Set<String> KEYS = Set.of("text", "line_width", "text_opacity", "background", "alignment",
                "shadow", "see_through", "default_background");

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected Set<String> ownKeys() {
            return KEYS;
        }
    }
}
