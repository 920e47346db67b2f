// Stand-in for MineColonies' PathfindingUtils: where a path starts.
package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public final class PathfindingUtils
{
    private PathfindingUtils()
    {
    }

    public static BlockPos prepareStart(LivingEntity entity)
    {
        return entity.blockPosition();
    }
}
