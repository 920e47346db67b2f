// Stand-in for MineColonies' AbstractPathJob: a path search; here it settles on one destination block.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.PathingOptions;

import net.minecraft.core.BlockPos;

public abstract class AbstractPathJob
{
    private PathingOptions pathingOptions = new PathingOptions();

    public abstract BlockPos getDestination();

    public PathingOptions getPathingOptions()
    {
        return pathingOptions;
    }

    public void setPathingOptions(PathingOptions pathingOptions)
    {
        this.pathingOptions = pathingOptions;
    }
}
