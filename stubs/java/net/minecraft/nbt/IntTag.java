// Stand-in for Minecraft's IntTag.
package net.minecraft.nbt;

public record IntTag(int getAsInt) implements Tag
{
    /**
     * Always builds a new tag, where Minecraft reuses cached tags for small values.
     */
    public static IntTag valueOf(int value)
    {
        return new IntTag(value);
    }

    @Override
    public byte getId()
    {
        return TAG_INT;
    }
}
