// Stand-in for MineColonies' EntityNavigationUtils: walking a MineColonies entity to or away from a block.
package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.minecolonies.core.entity.pathfinding.PathfindingUtils;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;

import net.minecraft.core.BlockPos;

public final class EntityNavigationUtils
{
    private EntityNavigationUtils()
    {
    }

    public static boolean walkAwayFrom(AbstractFastMinecoloniesEntity entity, BlockPos avoid, int distance, double speed)
    {
        ((MinecoloniesAdvancedPathNavigate) entity.getNavigation()).setPathJob(
            new PathJobMoveAwayFromLocation(entity.level(), PathfindingUtils.prepareStart(entity), avoid, distance, distance * 2, entity), null, speed, true);
        return false;
    }

    /**
     * True once the entity stands within range of the block; otherwise it starts walking there.
     */
    public static boolean walkToPos(AbstractFastMinecoloniesEntity entity, BlockPos pos, int range, boolean safeDestination, double speed)
    {
        if (entity.blockPosition().distSqr(pos) <= (double) range * range)
        {
            return true;
        }
        ((MinecoloniesAdvancedPathNavigate) entity.getNavigation()).setPathJob(
            new PathJobMoveToLocation(entity.level(), PathfindingUtils.prepareStart(entity), pos, 200, entity), pos, speed, safeDestination);
        return false;
    }
}
