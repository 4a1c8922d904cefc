// Stand-in for the host's AttributeSupplier: written from this mod's calls, not the real host.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

/** The attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, Holder<Attribute>> holders;
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> baseValues) {
        this.holders = new LinkedHashMap<>(holders);
        this.baseValues = new LinkedHashMap<>(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return holders.containsKey(attribute.value());
    }

    public Collection<Holder<Attribute>> attributes() {
        return List.copyOf(holders.values());
    }

    AttributeInstance createInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        return new AttributeInstance(holders.get(attribute.value()), baseValues.get(attribute.value()), onDirty);
    }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();
        private final List<Runnable> pending = new ArrayList<>();

        public Builder() {
        }

        /** Starts from an existing supplier, as the attribute modification event does. */
        public Builder(AttributeSupplier supplier) {
            holders.putAll(supplier.holders);
            baseValues.putAll(supplier.baseValues);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, Double.NaN);
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            // Holders of the mod's own attributes resolve only once registration has run, so
            // the value is read when the supplier is built.
            pending.add(() -> {
                Attribute key = attribute.value();
                holders.put(key, attribute);
                baseValues.put(key, Double.isNaN(value) ? key.getDefaultValue() : value);
            });
            return this;
        }

        public AttributeSupplier build() {
            for (Runnable r : pending) {
                r.run();
            }
            pending.clear();
            return new AttributeSupplier(holders, baseValues);
        }
    }
}
