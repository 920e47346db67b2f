// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once for each registry, to fill it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event
{
    private final ResourceLocation registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceLocation registryKey, Registry<?> registry)
    {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceLocation registryKey, ResourceLocation id, Supplier<T> value)
    {
        if (this.registryKey.equals(registryKey))
        {
            Registry.register((Registry<T>) registry, id, value.get());
        }
    }
}
