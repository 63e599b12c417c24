// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration works at any time here, since this stub has no frozen state; the game's
     * registry throws when asked to add a key after it is frozen.
     */
    @Override
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (value == null) throw new NullPointerException("Registering null value for " + k);
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        toId.put(value, byId.size());
        byId.add(ref);
        byKey.put(k, ref);
        byLocation.put(k.identifier(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override public int getId(T value) { return toId.getOrDefault(value, -1); }

    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override public int size() { return byKey.size(); }

    @Override public T getValue(ResourceKey<T> k) {
        Holder.Reference<T> ref = byKey.get(k);
        return ref == null ? null : ref.value();
    }

    @Override public T getValue(Identifier id) {
        Holder.Reference<T> ref = byLocation.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override public Optional<Holder.Reference<T>> get(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }

    @Override public Optional<Holder.Reference<T>> getAny() { return byId.isEmpty() ? Optional.empty() : Optional.of(byId.get(0)); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return out;
    }

    @Override public Set<ResourceKey<T>> registryKeySet() { return Collections.unmodifiableSet(byKey.keySet()); }

    @Override public boolean containsKey(Identifier id) { return byLocation.containsKey(id); }

    @Override public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }

    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }

    @Override public Stream<Holder.Reference<T>> listElements() { return List.copyOf(byId).stream(); }

    @Override public Stream<HolderSet.Named<T>> getTags() { return List.copyOf(tags.values()).stream(); }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        HolderSet.Named<T> set = tags.get(tag);
        return set == null ? List.of() : set.stream().collect(Collectors.toList());
    }

    @Override public void bindTag(TagKey<T> tag, List<Holder<T>> holders) {
        tags.computeIfAbsent(tag, HolderSet.Named::new).bind(holders);
        rebindHolderTags();
    }

    @Override public void resetTags() {
        tags.clear();
        rebindHolderTags();
    }

    private void rebindHolderTags() {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (HolderSet.Named<T> set : tags.values()) {
            set.stream().forEach(h -> {
                Holder.Reference<T> ref = h instanceof Holder.Reference<T> r && byValue.get(r.value()) == r ? r
                        : h.unwrapKey().map(byKey::get).orElse(null);
                if (ref != null) perHolder.computeIfAbsent(ref, r -> new ArrayList<>()).add(set.key());
            });
        }
        for (Holder.Reference<T> ref : byId) ref.bindTags(perHolder.getOrDefault(ref, List.of()));
    }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
