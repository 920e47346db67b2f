// Stand-in for MineColonies' PathResult: the outcome of a path job.
package com.minecolonies.core.entity.pathfinding.pathresults;

import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;

public class PathResult<T extends AbstractPathJob>
{
    private final T job;

    public PathResult(T job)
    {
        this.job = job;
    }

    public T getJob()
    {
        return job;
    }
}
