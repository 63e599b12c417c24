// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block state property values (by name) that a placed block item sets. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> map = new HashMap<>(properties);
        map.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(map));
    }

    public <T extends Comparable<T>> T get(Property<T> property) {
        String raw = properties.get(property.getName());
        return raw == null ? null : property.getValue(raw).orElse(null);
    }

    /** The state with every listed property that the block has set to its stored value. */
    public BlockState apply(BlockState state) {
        for (Map.Entry<String, String> e : properties.entrySet()) {
            Property<?> p = state.getBlock().getStateDefinition().getProperty(e.getKey());
            if (p != null) state = update(state, p, e.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState update(BlockState state, Property<T> p, String raw) {
        return p.getValue(raw).map(v -> state.setValue(p, v)).orElse(state);
    }

    public boolean isEmpty() { return properties.isEmpty(); }
}
