// Stand-in for MineColonies' ModEntities: the citizen entity type.
package com.minecolonies.api.entity;

import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.world.entity.EntityType;

public final class ModEntities
{
    public static final EntityType<EntityCitizen> CITIZEN = EntityType.register("minecolonies:citizen", EntityCitizen.class);

    private ModEntities()
    {
    }
}
