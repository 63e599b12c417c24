// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries a level serves: the built-in ones and the data ones (damage types, enchantments...). */
public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of()).freeze();

    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
        return registries().map(e -> e.key());
    }

    /**
     * This only wraps the same registries in a Frozen view and leaves them open to register.
     * Unlike the game, it does not freeze each registry it holds, so registering after freeze
     * still works.
     */
    default Frozen freeze() {
        return new ImmutableRegistryAccess(registries().map(RegistryEntry::value).toList()).freeze();
    }

    /** Every built-in registry (BuiltInRegistries.REGISTRY) plus the given data registries. */
    static Frozen withBuiltIns(List<? extends Registry<?>> dataRegistries) {
        List<Registry<?>> all = new java.util.ArrayList<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.add(r);
        all.addAll(dataRegistries);
        return new ImmutableRegistryAccess(all).freeze();
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        List<Registry<?>> all = new java.util.ArrayList<>();
        for (Registry<?> r : registries) all.add(r);
        return new ImmutableRegistryAccess(all).freeze();
    }

    interface Frozen extends RegistryAccess {
        @Override
        default Frozen freeze() { return this; }
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static RegistryEntry<?> of(Registry<?> registry) {
            return new RegistryEntry(registry.key(), registry);
        }
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key(), r);
        }

        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(RegistryEntry::of);
        }

        public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) { return self.lookup(key); }
                @Override public Stream<RegistryEntry<?>> registries() { return self.registries(); }
                @Override public String toString() { return "RegistryAccess" + self.registries.keySet().stream().map(k -> k.identifier().toString()).toList(); }
            };
        }
    }
}
