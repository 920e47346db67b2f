// Stand-in for MineColonies' navigator: takes path jobs, records them, and walks to each job's destination.
package com.minecolonies.core.entity.pathfinding.navigation;

import java.util.ArrayList;
import java.util.List;

import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class MinecoloniesAdvancedPathNavigate extends PathNavigation
{
    private final List<AbstractPathJob> pathJobs = new ArrayList<>();

    public MinecoloniesAdvancedPathNavigate(Mob mob)
    {
        super(mob);
    }

    /**
     * This stub ignores dest and safeDestination and walks straight to the job's destination,
     * unlike MineColonies' asynchronous path search.
     */
    public <T extends AbstractPathJob> PathResult<T> setPathJob(T job, BlockPos dest, double speed, boolean safeDestination)
    {
        pathJobs.add(job);
        BlockPos target = job.getDestination();
        moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
        return new PathResult<>(job);
    }

    public List<AbstractPathJob> getPathJobs()
    {
        return pathJobs;
    }
}
