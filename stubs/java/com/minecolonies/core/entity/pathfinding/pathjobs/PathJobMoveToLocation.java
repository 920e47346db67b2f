// Stand-in for MineColonies' PathJobMoveToLocation: a path to the given block.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobMoveToLocation extends AbstractPathJob
{
    private final BlockPos destination;

    public PathJobMoveToLocation(Level level, BlockPos start, BlockPos end, int range, Mob entity)
    {
        // Level, start, range and entity are ignored in this stub, while MineColonies' job
        // searches a path with them.
        this.destination = end;
    }

    @Override
    public BlockPos getDestination()
    {
        return destination;
    }
}
