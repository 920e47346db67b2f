// Stand-in for Minecraft's IntArrayTag (UUIDs are stored as four ints).
package net.minecraft.nbt;

public record IntArrayTag(int[] getAsIntArray) implements Tag
{
    @Override
    public byte getId()
    {
        return TAG_INT_ARRAY;
    }
}
