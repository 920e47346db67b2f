// Stand-in for NeoForge's ModConfigSpec: defined values that read only after the config is loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec
{
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values)
    {
        this.values = values;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Loads the config: each value takes the override named by its dotted path, else its default.
     */
    @SuppressWarnings("unchecked")
    public void acceptConfig(Map<String, Object> overrides)
    {
        // Overrides are taken as they are, with no type or range check, where NeoForge corrects
        // invalid values back to their defaults.
        for (ConfigValue<?> value : values)
        {
            ((ConfigValue<Object>) value).value = overrides.getOrDefault(value.path, value.defaultValue);
        }
        loaded = true;
    }

    public static class Builder
    {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> sections = new ArrayList<>();
        private ModConfigSpec spec;

        public Builder comment(String... comment)
        {
            // Comments are dropped here; NeoForge's builder keeps them for the config file.
            return this;
        }

        public Builder push(String section)
        {
            sections.add(section);
            return this;
        }

        public Builder pop()
        {
            sections.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue)
        {
            return add(new ConfigValue<>(this, path, defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue)
        {
            return add(new BooleanValue(this, path, defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value)
        {
            values.add(value);
            return value;
        }

        public ModConfigSpec build()
        {
            spec = new ModConfigSpec(List.copyOf(values));
            return spec;
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T>
    {
        private final Builder builder;
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(Builder builder, String path, T defaultValue)
        {
            this.builder = builder;
            this.path = builder.sections.isEmpty() ? path : String.join(".", builder.sections) + "." + path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get()
        {
            if (builder.spec == null || !builder.spec.loaded)
            {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public T getDefault()
        {
            return defaultValue;
        }

        public void set(T value)
        {
            // Only the in-memory value changes; NeoForge also writes it into the loaded config.
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean>
    {
        BooleanValue(Builder builder, String path, boolean defaultValue)
        {
            super(builder, path, defaultValue);
        }
    }
}
