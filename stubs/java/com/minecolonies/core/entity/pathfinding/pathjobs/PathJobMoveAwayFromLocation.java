// Stand-in for MineColonies' PathJobMoveAwayFromLocation: a path the given distance straight away from a block.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathJobMoveAwayFromLocation extends AbstractPathJob
{
    private final BlockPos avoid;
    private final BlockPos destination;

    /**
     * This stub ignores level, range and entity, unlike MineColonies' path search.
     */
    public PathJobMoveAwayFromLocation(Level level, BlockPos start, BlockPos avoid, int distance, int range, Mob entity)
    {
        this.avoid = avoid;
        Vec3 away = new Vec3(start.getX() - avoid.getX(), 0, start.getZ() - avoid.getZ()).normalize().scale(distance);
        this.destination = BlockPos.containing(start.getX() + away.x, start.getY(), start.getZ() + away.z);
    }

    public BlockPos getAvoid()
    {
        return avoid;
    }

    @Override
    public BlockPos getDestination()
    {
        return destination;
    }
}
