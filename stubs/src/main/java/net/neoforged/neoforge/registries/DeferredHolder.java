// Stand-in for the host's DeferredHolder: written from this mod's calls, not the real host.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A registry entry known by id from the start. It binds to the registered value once the
// registry holds it; get() before that throws.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        bind(true);
        return (T) holder.value();
    }

    @Override
    public R value() {
        return get();
    }

    private void bind(boolean throwOnMissing) {
        if (holder != null)
            return;
        Registry<R> registry = RegistryManager.getRegistry(key.registry());
        Optional<? extends Holder<R>> found = registry.getHolder(key);
        if (found.isPresent())
            holder = found.get();
        else if (throwOnMissing)
            throw new NullPointerException("Trying to access unbound value: " + key.location());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    // Equal to any holder of the same registry key, as the registry's own holders are.
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof Holder<?> other && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
