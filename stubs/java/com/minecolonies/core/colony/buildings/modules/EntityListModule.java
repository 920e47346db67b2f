// Stand-in for MineColonies' EntityListModule: a list of entity types; on the "hostiles" tab, the types guards do not attack.
package com.minecolonies.core.colony.buildings.modules;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class EntityListModule extends AbstractBuildingModule
{
    private final String id;
    private final Set<ResourceLocation> entities = new HashSet<>();

    public EntityListModule(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void addEntity(ResourceLocation entity)
    {
        entities.add(entity);
    }

    public boolean isEntityInList(ResourceLocation entity)
    {
        return entities.contains(entity);
    }
}
