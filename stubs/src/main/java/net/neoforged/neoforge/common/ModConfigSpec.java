// Stand-in for NeoForge (not the real library): a config spec built from named values with defaults and ranges.
package net.neoforged.neoforge.common;

import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.slf4j.Logger;

public class ModConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Loading sets every value from what the config holds at its path (null where it holds nothing); a missing value,
     * or one of the wrong kind or outside its range, gives the default. Until then get() throws.
     */
    public void load(Function<String, Object> config) {
        for (ConfigValue<?> v : values) v.load(config.apply(v.path));
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            return this;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(key(name), def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def, min, max));
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T def;
        private final Function<Object, T> read;
        private T value;

        /** read gives the value a raw config entry stands for, or null where it is not a valid one. */
        ConfigValue(String path, T def, Function<Object, T> read) {
            this.path = path;
            this.def = def;
            this.read = read;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Config " + path + " is not loaded yet");
            return value;
        }

        public T getDefault() {
            return def;
        }

        void load(Object raw) {
            value = raw == null ? null : read.apply(raw);
            if (raw != null && value == null) LOGGER.warn("Config {} = {} is not valid here; using {}", path, raw, def);
            if (value == null) value = def;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max) {
            super(path, def, raw -> raw instanceof Number n && (n instanceof Integer || n instanceof Long)
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) {
            super(path, def, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }
    }
}
