// Stand-in for the host's EntityAttributeModificationEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Mods add attributes to existing entity types here (after EntityAttributeCreationEvent).
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> view;
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();

    // view: the suppliers so far (mod types from the creation event); the results are written back into it.
    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> view) {
        this.view = view;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        builder(entityType).add(attribute);
    }

    private AttributeSupplier.Builder builder(EntityType<? extends LivingEntity> entityType) {
        return builders.computeIfAbsent(entityType, type -> {
            AttributeSupplier base = view.containsKey(type) ? view.get(type) : DefaultAttributes.getSupplier(type);
            if (base == null)
                throw new IllegalArgumentException("Entity type " + type + " has no attributes to modify");
            return new AttributeSupplier.Builder(base);
        });
    }

    // Writes the modified suppliers back into the view; the loader calls this after the event.
    public void apply() {
        builders.forEach((type, builder) -> view.put(type, builder.build()));
    }
}
