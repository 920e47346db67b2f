// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag
{
    public String getString(int index)
    {
        // A negative index throws here, while Minecraft returns an empty string.
        return index < size() && get(index) instanceof StringTag string ? string.getAsString() : "";
    }

    @Override
    public byte getId()
    {
        return TAG_LIST;
    }
}
