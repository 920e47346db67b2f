// Stand-in for MineColonies' PathJobWalkRandomEdge: a path to a random block within range of a centre.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobWalkRandomEdge extends AbstractPathJob
{
    private final BlockPos destination;

    public PathJobWalkRandomEdge(Level level, BlockPos center, int range, Mob entity)
    {
        this.destination = center.offset(entity.getRandom().nextInt(2 * range + 1) - range, 0, entity.getRandom().nextInt(2 * range + 1) - range);
    }

    @Override
    public BlockPos getDestination()
    {
        return destination;
    }
}
