// Stand-in for MineColonies' PathingOptions: what a path job may do and what it costs.
package com.minecolonies.core.entity.pathfinding;

public class PathingOptions
{
    public boolean enterDoors;
    public boolean canOpenDoors;
    public boolean canSwim;
    public double onPathCost = 1.0;
    public double jumpCost = 1.0;
    public double dropCost = 1.0;

    public void setEnterDoors(boolean enterDoors)
    {
        this.enterDoors = enterDoors;
    }

    public void setCanOpenDoors(boolean canOpenDoors)
    {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanSwim(boolean canSwim)
    {
        this.canSwim = canSwim;
    }

    public PathingOptions withOnPathCost(double cost)
    {
        this.onPathCost = cost;
        return this;
    }

    public PathingOptions withJumpCost(double cost)
    {
        this.jumpCost = cost;
        return this;
    }

    public PathingOptions withDropCost(double cost)
    {
        this.dropCost = cost;
        return this;
    }
}
