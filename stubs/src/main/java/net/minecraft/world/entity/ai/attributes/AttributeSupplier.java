// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import org.jetbrains.annotations.Nullable;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) { this.baseValues = Map.copyOf(baseValues); }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return baseValues.containsKey(attribute); }
    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = baseValues.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    /** Fresh instances with the supplier's base values, keyed by attribute. */
    public Map<Holder<Attribute>, AttributeInstance> createInstances() {
        Map<Holder<Attribute>, AttributeInstance> map = new LinkedHashMap<>();
        baseValues.forEach((attr, base) -> {
            AttributeInstance inst = new AttributeInstance(attr);
            inst.setBaseValue(base);
            map.put(attr, inst);
        });
        return map;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder() {}
        public Builder(AttributeSupplier from) { values.putAll(from.baseValues); }

        public Builder add(Holder<Attribute> attribute) { values.put(attribute, attribute.value().getDefaultValue()); return this; }
        public Builder add(Holder<Attribute> attribute, double base) { values.put(attribute, base); return this; }
        public boolean hasAttribute(Holder<Attribute> attribute) { return values.containsKey(attribute); }
        @Nullable Double get(Holder<Attribute> attribute) { return values.get(attribute); }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
