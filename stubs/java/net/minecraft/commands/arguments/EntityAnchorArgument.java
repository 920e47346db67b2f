// Stand-in for Minecraft's EntityAnchorArgument: only the anchor that entities look from.
package net.minecraft.commands.arguments;

public final class EntityAnchorArgument
{
    public enum Anchor
    {
        FEET,
        EYES
    }
}
