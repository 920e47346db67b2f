// Stand-in for Minecraft's NBT Tag: a typed value in saved data.
package net.minecraft.nbt;

public interface Tag
{
    int TAG_INT = 3;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;

    byte getId();
}
