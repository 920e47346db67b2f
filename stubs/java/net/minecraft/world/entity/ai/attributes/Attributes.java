// Stand-in for Minecraft's Attributes: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes
{
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range", 32.0);

    private Attributes()
    {
    }
}
