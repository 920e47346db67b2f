// Stand-in for Minecraft's BuiltInRegistries: the item and entity type registries, and the registry of registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries
{
    public static final Registry<Registry<?>> REGISTRY = new Registry<>();
    public static final Registry<Item> ITEM = Registry.register(REGISTRY, ResourceLocation.withDefaultNamespace("item"), new Registry<>());
    public static final Registry<EntityType<?>> ENTITY_TYPE =
        Registry.register(REGISTRY, ResourceLocation.withDefaultNamespace("entity_type"), new Registry<>());

    private BuiltInRegistries()
    {
    }
}
