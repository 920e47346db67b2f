// Stand-in for Minecraft's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack
{
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item)
    {
        this(item, 1);
    }

    public ItemStack(Item item, int count)
    {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty()
    {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem()
    {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount()
    {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type)
    {
        // Any component not set on this stack gives null here, whereas Minecraft's stacks fall
        // back to the default components of their item.
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value)
    {
        components.put(type, value);
    }

    public ItemStack copy()
    {
        if (isEmpty())
        {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Override
    public String toString()
    {
        return getCount() + " " + getItem();
    }
}
