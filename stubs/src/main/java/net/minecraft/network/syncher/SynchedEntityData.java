// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /** Next id after those of the superclasses that defined data (plain counter per class). */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        // Ids above 254 pass here; the game throws IllegalArgumentException for them.
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = 0;
            Class<?> c = clazz;
            while (c != Object.class && c != null) {
                c = c.getSuperclass();
                if (ID_COUNTS.containsKey(c)) { parent = ID_COUNTS.get(c) + 1; break; }
            }
            id = parent;
        }
        ID_COUNTS.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Data accessor " + accessor.id() + " not defined");
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = get(accessor);
        if (force || !java.util.Objects.equals(old, value)) {
            // Nothing is marked dirty for syncing here, unlike the game.
            values.put(accessor.id(), value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), value);
            return this;
        }

        /**
         * Undefined ids pass here; the game's build throws for any id of the class left undefined.
         */
        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
