// Stand-in for the host's RegisterEvent: written from this mod's calls, not the real host.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted once per registry on every mod bus; listeners add their entries to that registry.
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;
    private int registered;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    // Entries added through this event so far.
    public int getRegisteredCount() {
        return registered;
    }

    // Registers the supplied value under name when this event is for the given registry.
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (this.registryKey.equals(registryKey))
            add(name, valueSupplier.get());
    }

    // Hands the consumer a helper that registers into the given registry, when this event is for it.
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        if (this.registryKey.equals(registryKey))
            consumer.accept(this::add);
    }

    @SuppressWarnings("unchecked")
    private <T> void add(ResourceLocation name, T value) {
        Registry.register((Registry<T>) registry, name, value);
        registered++;
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);
    }
}
