// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override public Identifier getDefaultKey() { return defaultKey; }

    @Override public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id == null ? defaultKey : id;
    }

    @Override public T getValue(Identifier id) {
        T value = id == null ? null : super.getValue(id);
        return value == null ? super.getValue(defaultKey) : value;
    }

    @Override public T byId(int id) {
        T value = super.byId(id);
        return value == null ? super.getValue(defaultKey) : value;
    }
}
