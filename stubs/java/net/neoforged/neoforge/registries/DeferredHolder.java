// Stand-in for NeoForge's DeferredHolder: a registry entry looked up by id once the registry holds it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T>
{
    private final ResourceLocation registryKey;
    private final ResourceLocation id;

    protected DeferredHolder(ResourceLocation registryKey, ResourceLocation id)
    {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceLocation registryKey, ResourceLocation id)
    {
        return new DeferredHolder<>(registryKey, id);
    }

    public ResourceLocation getId()
    {
        return id;
    }

    public boolean isBound()
    {
        Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey);
        return registry != null && registry.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get()
    {
        if (!isBound())
        {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        // Looks the registry up again on every call instead of caching the bound holder as
        // NeoForge does.
        return (T) BuiltInRegistries.REGISTRY.get(registryKey).get(id);
    }
}
