// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");

    @Override
    ResourceKey<? extends Registry<T>> key();

    /** Plain registration (the game's WritableRegistry.register): returns the holder bound to the key. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    int size();

    T getValue(ResourceKey<T> key);

    T getValue(Identifier id);

    default Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }

    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(getValue(key)); }

    default T getValueOrThrow(ResourceKey<T> key) {
        T value = getValue(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(int id);

    Optional<Holder.Reference<T>> getAny();

    Holder<T> wrapAsHolder(T value);

    Set<Identifier> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Set<ResourceKey<T>> registryKeySet();

    boolean containsKey(Identifier id);

    boolean containsKey(ResourceKey<T> key);

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    Stream<HolderSet.Named<T>> getTags();

    default Stream<HolderSet.Named<T>> listTags() { return getTags(); }

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** The tag loader's call: sets the tag's contents and binds the tag to each of those holders. */
    void bindTag(TagKey<T> tag, java.util.List<Holder<T>> holders);

    /** Drops every bound tag (before a reload). */
    void resetTags();

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // The key and value go straight to this registry's own two-argument register, whereas the
        // game casts the registry to its writable form and passes built-in registration info as
        // well.
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
