// Stand-in for Minecraft's CompoundTag: named tags; missing or mistyped values read as 0, "" or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag
{
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag)
    {
        tags.put(key, tag);
    }

    public void putInt(String key, int value)
    {
        put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value)
    {
        put(key, StringTag.valueOf(value));
    }

    public void putUUID(String key, UUID id)
    {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key)
    {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key)
    {
        int[] v = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public boolean contains(String key)
    {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type)
    {
        Tag tag = tags.get(key);
        // Type 99 matches nothing here, while Minecraft treats it as any numeric tag.
        return tag != null && tag.getId() == type;
    }

    public int getInt(String key)
    {
        // Only an IntTag reads as a number here, while Minecraft's getInt also converts other
        // numeric tags, such as bytes and longs.
        return tags.get(key) instanceof IntTag value ? value.getAsInt() : 0;
    }

    public String getString(String key)
    {
        return tags.get(key) instanceof StringTag value ? value.getAsString() : "";
    }

    public CompoundTag getCompound(String key)
    {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public ListTag getList(String key, int elementType)
    {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType))
        {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId()
    {
        return TAG_COMPOUND;
    }

    @Override
    public String toString()
    {
        return tags.toString();
    }
}
