// Stand-in for the host's CommonHooks: written from this mod's calls, not the real host.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public class CommonHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    // Default attributes that mods created or modified, by entity type; DefaultAttributes reads these before the vanilla ones.
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(ATTRIBUTES);
    }

    // Filled by the loader from EntityAttributeCreationEvent and EntityAttributeModificationEvent.
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> modifiableAttributes() {
        return ATTRIBUTES;
    }
}
