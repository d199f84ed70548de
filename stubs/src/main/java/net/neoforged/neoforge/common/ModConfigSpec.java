// Stand-in for NeoForge (not the real library): a config spec built from named values with defaults.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loading sets every value to its default; until then get() throws. */
    public void loadDefaults() {
        for (ConfigValue<?> v : values) v.reset();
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
            return add(new IntValue(key(name), def));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def));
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
        private T value;

        ConfigValue(String path, T def) {
            this.path = path;
            this.def = def;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Config " + path + " is not loaded yet");
            return value;
        }

        public T getDefault() {
            return def;
        }

        void reset() {
            value = def;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def) {
            super(path, def);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def) {
            super(path, def);
        }
    }
}
