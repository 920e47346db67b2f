// Stand-in for Minecraft's Registry: ids mapped both ways, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T>
{
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value)
    {
        if (registry.byId.containsKey(id))
        {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        ((Registry<Object>) registry).byId.put(id, value);
        ((Registry<Object>) registry).byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id)
    {
        // An unknown id gives null here for every registry, while Minecraft's defaulted
        // registries, such as the item registry, return their default entry.
        return byId.get(id);
    }

    public ResourceLocation getKey(T value)
    {
        return byValue.get(value);
    }

    public boolean containsKey(ResourceLocation id)
    {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet()
    {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator()
    {
        return byId.values().iterator();
    }
}
