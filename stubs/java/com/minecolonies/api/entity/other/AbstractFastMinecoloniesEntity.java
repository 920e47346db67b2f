// Stand-in for MineColonies' AbstractFastMinecoloniesEntity: the base of MineColonies' mobs.
package com.minecolonies.api.entity.other;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractFastMinecoloniesEntity extends Mob
{
    protected AbstractFastMinecoloniesEntity(EntityType<? extends AbstractFastMinecoloniesEntity> type, Level level)
    {
        super(type, level);
    }
}
