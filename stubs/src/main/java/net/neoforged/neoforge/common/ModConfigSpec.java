// Stand-in for the game, its loader or Jade: only the members the mod calls, doing the plain work their names say.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config layout: the values the mod defined (path, default, check, comment). The loader reads the
 * config file into a night-config CommentedConfig, corrects it against the values and hands it over;
 * ConfigValue.get() then reads the file's value.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() { return config != null; }

    /** Sets missing or invalid entries to their defaults and writes the comments; returns how many entries it fixed. */
    public int correct(CommentedConfig cfg) {
        int fixed = 0;
        for (ConfigValue<?> v : values) {
            Object cur = cfg.get(v.path);
            if (cur == null || !v.validator.test(cur)) {
                cfg.set(v.path, v.defaultValue);
                fixed++;
            }
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        return fixed;
    }

    /** Makes this spec read its values from the given (corrected) config. */
    public void acceptConfig(CommentedConfig cfg) {
        this.config = cfg;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = " " + String.join("\n ", lines);
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> check = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(Arrays.asList(path.split("\\.")), defaultValue, check, comment));
        }

        private <T> ConfigValue<T> add(ConfigValue<T> value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            Object v = spec.config.get(path);
            return v == null ? defaultValue : (T) v;
        }
    }
}
