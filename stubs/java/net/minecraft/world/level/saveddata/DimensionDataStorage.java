// Stand-in for Minecraft's DimensionDataStorage: saved data by name, "saved" to in-memory tags instead of files.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage
{
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;

    public DimensionDataStorage()
    {
        this(new HashMap<>());
    }

    /**
     * Reads from tags written by an earlier storage's save().
     */
    public DimensionDataStorage(Map<String, CompoundTag> saved)
    {
        this.saved = saved;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name)
    {
        return (T) cache.computeIfAbsent(name, key -> saved.containsKey(key)
            ? factory.deserializer().apply(saved.get(key), null)
            : factory.constructor().get());
    }

    /**
     * Writes every dirty entry and returns all written tags.
     */
    public Map<String, CompoundTag> save()
    {
        cache.forEach((name, data) -> {
            if (data.isDirty())
            {
                saved.put(name, data.save(new CompoundTag(), null));
                data.setDirty(false);
            }
        });
        return saved;
    }
}
