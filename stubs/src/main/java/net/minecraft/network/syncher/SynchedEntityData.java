// Stand-in for the host's SynchedEntityData: written from this mod's calls, not the real host.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** Keyed values of an entity; client and server share the one process, so nothing is sent. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.values = values;
    }

    /** Ids count on from the ids of the superclasses, as each class defines its own. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer n = ID_COUNTS.get(c);
            if (n != null) {
                id = n + 1;
                break;
            }
        }
        // No upper limit is checked here; the host throws once an id passes its maximum.
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data key " + accessor.id());
        }
        return (T) values.get(accessor.id());
    }

    /**
     * Unlike the host, set neither compares with the old value nor calls the entity's
     * onSyncedDataUpdated; it only stores the serializer's copy.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data key " + accessor.id());
        }
        values.put(accessor.id(), accessor.serializer().copy(value));
    }

    public static class Builder {
        private final Object holder;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Object holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (accessors.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + holder.getClass().getName());
            }
            accessors.put(accessor.id(), accessor);
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values, accessors);
        }
    }
}
