// Stand-in for the host's AttributeMap: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** The attributes an entity has: those its type's supplier names, each made on first use. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private Consumer<AttributeInstance> listener = instance -> {
    };

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public void setListener(Consumer<AttributeInstance> listener) {
        this.listener = listener;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        Attribute key = attribute.value();
        AttributeInstance instance = attributes.get(key);
        if (instance == null && supplier.hasAttribute(attribute)) {
            instance = supplier.createInstance(attribute, i -> listener.accept(i));
            attributes.put(key, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute.value()) || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        // Reading creates the instance here; Minecraft reads an attribute that has no instance yet
        // straight from the supplier without making one.
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getBaseValue();
    }

    /** Every attribute the entity has, including those never read yet. */
    public Collection<AttributeInstance> getAllInstances() {
        for (Holder<Attribute> holder : supplier.attributes()) {
            getInstance(holder);
        }
        return attributes.values();
    }

    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance instance : other.getAllInstances()) {
            AttributeInstance mine = getInstance(instance.getAttribute());
            if (mine != null) {
                mine.replaceFrom(instance);
            }
        }
    }
}
