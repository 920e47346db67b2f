// Stand-in for FML's ModContainer: a loaded mod, its id and the configs it registered.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer
{
    private final String modId;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId)
    {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec)
    {
        configs.put(type, spec);
    }

    /**
     * Loads every registered config, with the given overrides by dotted path.
     */
    public void loadConfigs(Map<String, Object> overrides)
    {
        configs.values().forEach(spec -> spec.acceptConfig(overrides));
    }
}
