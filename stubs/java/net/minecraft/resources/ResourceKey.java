// Stand-in for Minecraft's ResourceKey: a registry name paired with an entry id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location)
{
    public static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location)
    {
        return new ResourceKey<>(registry, location);
    }

    @Override
    public String toString()
    {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
