// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A holder for a registry entry that is created later: it knows its key from the start and binds to the
 * registry's own holder when the entry has been registered; get()/value() throw until then.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Registry<R> registry;
    private Holder<R> holder;

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    /** Called by DeferredRegister once the registry's RegisterEvent has registered the entry. */
    void bind(Registry<R> registry) {
        this.registry = registry;
        this.holder = registry.get(key).orElse(null);
    }

    private Holder<R> delegate() {
        if (holder == null && registry != null) holder = registry.get(key).orElse(null);
        if (holder == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() { return (T) delegate().value(); }

    public R value() { return delegate().value(); }

    public Holder<R> getDelegate() { return delegate(); }

    public boolean isBound() {
        if (holder == null && registry != null) holder = registry.get(key).orElse(null);
        return holder != null && holder.isBound();
    }

    public Identifier getId() { return key.identifier(); }

    public ResourceKey<R> getKey() { return key; }

    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    public String getRegisteredName() { return key.identifier().toString(); }

    public boolean is(Identifier id) { return key.identifier().equals(id); }

    public boolean is(ResourceKey<R> other) { return key.equals(other); }

    public boolean is(Predicate<ResourceKey<R>> predicate) { return predicate.test(key); }

    public boolean is(TagKey<R> tag) { return isBound() && holder.is(tag); }

    public boolean is(Holder<R> other) { return other != null && other.unwrapKey().map(key::equals).orElse(false); }

    public Kind kind() { return Kind.REFERENCE; }

    public Stream<TagKey<R>> tags() { return isBound() ? holder.tags() : Stream.empty(); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
